package h2;

import android.Manifest;
import android.content.pm.PackageManager;

import altavel.AltaVelUtils;

import app.audio.VoiceRecorder;

import channel.MethodResult;

import ru.obvovex.family_budget.MainActivity;

/** Method-call handler; kind 8 serves the voice channel for a VoiceRecorder. */
public final class j_2 implements w6.j_2 {

    public final Object target;

    public j_2(int kind, Object target) {
        this.target = target;
    }

    @Override
    public final void b(r2.u_2 call, MethodResult result) {
        final VoiceRecorder recorder = (VoiceRecorder) target;
        final MainActivity activity = recorder.activity;
        switch (call.f) {
            case "start":
                recorder.startRecording(result);
                return;
            case "stop":
                try {
                    recorder.stopRecording(result);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    result.error("microphone", "Микрофон недоступен", null);
                }
                return;
            case "cancel":
                recorder.cancelRecording(true);
                result.success(null);
                return;
            case "requestPermission":
                // Answered in MainActivity.onRequestPermissionsResult under code 9003.
                if (activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                    result.success(Boolean.TRUE);
                } else if (recorder.pendingResult != null) {
                    result.error("busy", "Permission request already active", null);
                } else {
                    recorder.pendingResult = result;
                    activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 9003);
                }
                return;
            case "saveAccessToken":
            case "readAccessToken":
                try {
                    if (call.f.equals("readAccessToken")) {
                        result.success(AltaVelUtils.readAccessToken(activity));
                    } else {
                        AltaVelUtils.saveAccessToken(activity, (String) call.g);
                        result.success(null);
                    }
                } catch (Exception e) {
                    result.error("voice_access", e.getMessage(), null);
                }
                return;
            default:
                result.notImplemented();
        }
    }
}

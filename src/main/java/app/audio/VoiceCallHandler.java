/*
 * Routes each call on the voice channel by method name. Recording calls go to the shared
 * VoiceRecorder. The microphone permission is either answered at once or requested from the
 * activity. The access token is read or saved through AltaVelUtils. Each branch either replies to
 * result itself or hands result on, to the recorder or to recorder.pendingResult for a later
 * answer.
 */
package app.audio;

import android.Manifest;
import android.content.pm.PackageManager;

import altavel.AltaVelUtils;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import ru.obvovex.family_budget.MainActivity;

/** Serves the voice channel's calls for a VoiceRecorder. */
public final class VoiceCallHandler implements MethodChannel.MethodCallHandler {

    public final VoiceRecorder recorder;

    public VoiceCallHandler(VoiceRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        final MainActivity activity = recorder.activity;
        switch (call.method) {
            case "start":
                recorder.startRecording(result);
                return;
            case "stop":
                try {
                    // stopRecording can throw InterruptedException. The interrupt flag is set
                    // again so code further up still sees it, and the caller gets a microphone
                    // error.
                    recorder.stopRecording(result);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    result.error("microphone", "Микрофон недоступен", null);
                }
                return;
            case "cancel":
                recorder.cancelRecording(true);
                // The reply is sent as soon as cancelRecording(true) returns.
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
                    if (call.method.equals("readAccessToken")) {
                        result.success(AltaVelUtils.readAccessToken(activity));
                    } else {
                        // The arguments are cast to String. Any other type throws
                        // ClassCastException, which the catch below turns into a voice_access
                        // error.
                        AltaVelUtils.saveAccessToken(activity, (String) call.arguments);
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

/*
 * Delivers the finished WAV bytes of a recording session to the pending stop result, or an error
 * when no bytes were produced, but only while that session is still current.
 */
package app.audio;

import java.util.Arrays;

import io.flutter.plugin.common.MethodChannel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class RecordingFinishTask implements Function0 {

    public final int sessionId;

    public final VoiceRecorder recorder;

    public RecordingFinishTask(int sessionId, VoiceRecorder voiceRecorder) {
        this.sessionId = sessionId;
        this.recorder = voiceRecorder;
    }

    @Override
    public final Object invoke() {
        int sessionId = this.sessionId;
        VoiceRecorder voiceRecorder = this.recorder;
        // A task from an older session leaves the recorder's result and data untouched.
        if (sessionId == voiceRecorder.sessionId) {
            MethodChannel.Result stopResult = voiceRecorder.stopResult;
            // Both fields are taken and cleared first, so the result is answered at most once even
            // if this runs again.
            voiceRecorder.stopResult = null;
            byte[] bytes = voiceRecorder.wavData;
            voiceRecorder.wavData = null;
            try {
                if (bytes != null) {
                    if (stopResult != null) {
                        stopResult.success(bytes);
                    }
                } else if (stopResult != null) {
                    stopResult.error("short_recording", "Запись слишком короткая или микрофон прерван", null);
                }
            } finally {
                // Zero the recorded audio once it has been handed over.
                if (bytes != null) {
                    Arrays.fill(bytes, 0, bytes.length, (byte) 0);
                }
            }
        }
        return Unit.INSTANCE;
    }
}

package app.audio;

import java.util.Arrays;

/**
 * Delivers the recorded WAV bytes only if sessionId is still current. A stale task does nothing.
 */
public final class RecordingFinishTask implements p7.a_2 {

    public final int sessionId;

    public final VoiceRecorder recorder;

    public RecordingFinishTask(int sessionId, VoiceRecorder voiceRecorder) {
        this.sessionId = sessionId;
        this.recorder = voiceRecorder;
    }

    @Override
    public final Object a() {
        int sessionId = this.sessionId;
        VoiceRecorder voiceRecorder = this.recorder;
        if (sessionId == voiceRecorder.sessionId) {
            o4.h_2 stopResult = voiceRecorder.stopResult;
            // Both fields are cleared before replying, so a result is sent once and the bytes are
            // held by this task alone.
            voiceRecorder.stopResult = null;
            byte[] bytes = voiceRecorder.wavData;
            voiceRecorder.wavData = null;
            try {
                if (bytes != null) {
                    if (stopResult != null) {
                        stopResult.d(bytes);
                    }
                } else if (stopResult != null) {
                    // No bytes means nothing usable was recorded.
                    stopResult.a("short_recording", "Запись слишком короткая или микрофон прерван", null);
                }
            } finally {
                // Zero the recorded audio once it has been handed over.
                if (bytes != null) {
                    Arrays.fill(bytes, 0, bytes.length, (byte) 0);
                }
            }
        }
        return d7.k_2.a;
    }
}

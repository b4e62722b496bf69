package app.handlers;

import android.media.AudioRecord;

import java.util.Arrays;

import app.audio.DispatchTask;
import app.audio.RecordState;
import app.audio.VoiceRecorder;

/**
 * The capture thread: reads PCM into pcmBuffer while the session is current and running, stops at
 * exactly 640000 bytes (20 s), then posts DispatchTask for the limit or an interruption.
 */
public final class RecordingLoop implements Runnable {

    public final int sessionId;

    public final AudioRecord audioRecord;

    public final VoiceRecorder recorder;

    public final RecordState state;

    public RecordingLoop(int sessionId, AudioRecord audioRecord, VoiceRecorder voiceRecorder, RecordState recordState) {
        this.sessionId = sessionId;
        this.audioRecord = audioRecord;
        this.recorder = voiceRecorder;
        this.state = recordState;
    }

    @Override
    public final void run() {
        // 3200 bytes is 0.1 s of audio.
        final byte[] buf = new byte[3200];
        try {
            while (running()) {
                final int n = audioRecord.read(buf, 0, buf.length);
                if (n < 0) {
                    state.stopped = true;
                    break;
                }
                if (!running()) break;
                if (n == 0) {
                    Thread.sleep(10);
                    continue;
                }
                recorder.pcmBuffer.write(buf, 0, Math.min(n, 640_000 - recorder.pcmBuffer.size()));
                if (recorder.pcmBuffer.size() >= 640_000) break;
            }
        } catch (Exception e) {
            state.stopped = true;
        } finally {
            Arrays.fill(buf, (byte) 0);
        }
        // Stop and cancel bump the session first, so this post is ignored after them.
        recorder.mainHandler.post(new DispatchTask(sessionId, recorder, state));
    }

    private boolean running() {
        return recorder.active && !state.stopped && sessionId == recorder.sessionId;
    }
}

package app.audio;

import android.media.AudioRecord;

import app.handlers.RecordingLoop;

public final class RecordingStartTask implements p7.a_2 {

    public final int sessionId;

    public final VoiceRecorder recorder;

    public final AudioRecord audioRecord;

    public final RecordState state;

    public final o4.h_2 callback;

    public RecordingStartTask(int sessionId, VoiceRecorder voiceRecorder, AudioRecord audioRecord, RecordState recordState, o4.h_2 result) {
        this.sessionId = sessionId;
        this.recorder = voiceRecorder;
        this.audioRecord = audioRecord;
        this.state = recordState;
        this.callback = result;
    }

    @Override
    public final Object a() {
        int sessionId = this.sessionId;
        VoiceRecorder voiceRecorder = this.recorder;
        AudioRecord audioRecord = this.audioRecord;
        RecordState recordState = this.state;
        o4.h_2 result = this.callback;
        // A task from an older session does nothing and leaves result unanswered.
        if (sessionId == voiceRecorder.sessionId) {
            try {
                voiceRecorder.checkMicSilenced(audioRecord, recordState);
                if (recordState.stopped) {
                    throw new IllegalStateException("Check failed.");
                }
                audioRecord.startRecording();
                // Set before the state check, so a failed check still releases the recorder with
                // active already true.
                voiceRecorder.active = true;
                // 3 is RECORDSTATE_RECORDING.
                if (audioRecord.getRecordingState() != 3) {
                    throw new IllegalStateException("Check failed.");
                }
                Thread thread = new Thread(new RecordingLoop(sessionId, audioRecord, voiceRecorder, recordState));
                thread.setName("budget-voice");
                thread.start();
                voiceRecorder.recordThread = thread;
                // startResult is cleared on both paths, and result is answered exactly once.
                voiceRecorder.startResult = null;
                result.d(null);
            } catch (Exception ignored) {
                voiceRecorder.startResult = null;
                voiceRecorder.releaseRecorder(true);
                result.a("microphone", "Микрофон недоступен", null);
            }
        }
        return d7.k_2.a;
    }
}

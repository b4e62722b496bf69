/*
 * Finishes starting a recording session: checks that the microphone is not silenced, starts
 * capture, runs the capture loop on its own thread and answers the start result. Any failure
 * cancels the recording and answers with a microphone error.
 */
package app.audio;

import android.media.AudioRecord;

import app.handlers.RecordingLoop;

import io.flutter.plugin.common.MethodChannel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class RecordingStartTask implements Function0 {

    public final int sessionId;

    public final VoiceRecorder recorder;

    public final AudioRecord audioRecord;

    public final RecordState state;

    public final MethodChannel.Result callback;

    public RecordingStartTask(int sessionId, VoiceRecorder voiceRecorder, AudioRecord audioRecord, RecordState recordState, MethodChannel.Result result) {
        this.sessionId = sessionId;
        this.recorder = voiceRecorder;
        this.audioRecord = audioRecord;
        this.state = recordState;
        this.callback = result;
    }

    @Override
    public final Object invoke() {
        int sessionId = this.sessionId;
        VoiceRecorder voiceRecorder = this.recorder;
        AudioRecord audioRecord = this.audioRecord;
        RecordState recordState = this.state;
        MethodChannel.Result result = this.callback;
        // A newer session makes this task stale, so it neither starts capture nor answers result.
        if (sessionId == voiceRecorder.sessionId) {
            try {
                voiceRecorder.checkMicSilenced(audioRecord, recordState);
                // A state already stopped, by the check above or by an interruption, is treated as
                // a failed start.
                if (recordState.stopped) {
                    throw new IllegalStateException("Check failed.");
                }
                audioRecord.startRecording();
                voiceRecorder.active = true;
                // 3 is AudioRecord.RECORDSTATE_RECORDING; startRecording can return without
                // capturing, so the state is checked.
                if (audioRecord.getRecordingState() != 3) {
                    throw new IllegalStateException("Check failed.");
                }
                Thread thread = new Thread(new RecordingLoop(sessionId, audioRecord, voiceRecorder, recordState));
                thread.setName("budget-voice");
                thread.start();
                // The thread is kept on the recorder so other recorder code can reach it.
                voiceRecorder.recordThread = thread;
                // On both paths the recorder's stored startResult is cleared before this task
                // answers result itself.
                voiceRecorder.startResult = null;
                result.success(null);
            } catch (Exception ignored) {
                voiceRecorder.startResult = null;
                // The partly started recording is cancelled before the error reply.
                voiceRecorder.cancelRecording(true);
                result.error("microphone", "Микрофон недоступен", null);
            }
        }
        return Unit.INSTANCE;
    }
}

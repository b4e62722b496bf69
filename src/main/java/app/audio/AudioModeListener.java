/*
 * Reports a change of the device audio mode to a voice recorder as an interruption of one
 * recording session, passing that session's id and state so the recorder can match them.
 */
package app.audio;

import android.media.AudioManager;

public final class AudioModeListener implements AudioManager.OnModeChangedListener {

    public final VoiceRecorder recorder;

    public final int sessionId;

    public final RecordState state;

    public AudioModeListener(int sessionId, VoiceRecorder voiceRecorder, RecordState recordState) {
        this.recorder = voiceRecorder;
        this.sessionId = sessionId;
        this.state = recordState;
    }

    @Override // android.media.AudioManager.OnModeChangedListener
    public final void onModeChanged(int mode) {
        VoiceRecorder voiceRecorder = this.recorder;
        int sessionId = this.sessionId;
        RecordState recordState = this.state;
        // Mode 0 is AudioManager.MODE_NORMAL, so any other mode interrupts the session.
        if (mode != 0) {
            voiceRecorder.onInterrupted(sessionId, recordState);
        }
    }
}

/*
 * Watches the system's active recording configurations and interrupts the recorder's session once
 * the client of this AudioRecord is silenced. The session id and state are passed on so the
 * recorder can match them.
 */
package app.audio;

import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioRecordingConfiguration;

import java.util.Collection;
import java.util.List;

public final class SilencedRecordingListener extends AudioManager.AudioRecordingCallback {

    public final VoiceRecorder recorder;

    public final int sessionId;

    public final RecordState state;

    public final AudioRecord audioRecord;

    public SilencedRecordingListener(int sessionId, AudioRecord audioRecord, VoiceRecorder voiceRecorder, RecordState recordState) {
        this.recorder = voiceRecorder;
        this.sessionId = sessionId;
        this.state = recordState;
        this.audioRecord = audioRecord;
    }

    @Override // android.media.AudioManager.AudioRecordingCallback
    public final void onRecordingConfigChanged(List list) {
        Iterable<AudioRecordingConfiguration> iterable = list;
        // An empty list returns early; the loop would find nothing either.
        if ((iterable instanceof Collection) && ((Collection) iterable).isEmpty()) {
            return;
        }
        for (AudioRecordingConfiguration audioRecordingConfiguration : iterable) {
            // Matching by audio session id ignores other recorders; the first silenced match
            // interrupts once and ends the scan.
            if (audioRecordingConfiguration.getClientAudioSessionId() == this.audioRecord.getAudioSessionId() && audioRecordingConfiguration.isClientSilenced()) {
                this.recorder.onInterrupted(this.sessionId, this.state);
                return;
            }
        }
    }
}

/*
 * Wraps two unrelated deferred actions in one Runnable: a session check for the voice recorder and
 * a call forwarded to a profile writer's diagnostics. Each constructor fixes kind, and run
 * switches on it, using sessionId and payload as a generic int slot and object slot.
 */
package app.audio;

import androidx.profileinstaller.DeviceProfileWriter;

/**
 * kind 0 handles a recording session. kind 1 passes what and payload on to the source's diagnostics callback.
 */
public final class DispatchTask implements Runnable {

    public final int kind;

    public final int sessionId;

    public final Object owner;

    public final Object payload;

    /**
     * The session id must be the one the recorder held when this task was built, since run
     * compares it with the recorder's current id and drops the task once they differ.
     */
    public DispatchTask(int sessionId, VoiceRecorder voiceRecorder, RecordState recordState) {
        this.kind = 0;
        this.sessionId = sessionId;
        this.owner = voiceRecorder;
        this.payload = recordState;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                int sessionId = this.sessionId;
                VoiceRecorder voiceRecorder = (VoiceRecorder) this.owner;
                RecordState recordState = (RecordState) this.payload;
                // A stale session is ignored. A stopped state is handled as an interruption,
                // otherwise the "limit" event is sent.
                if (sessionId == voiceRecorder.sessionId) {
                    if (recordState.stopped) {
                        voiceRecorder.onInterrupted(sessionId, recordState);
                        return;
                    } else {
                        voiceRecorder.channel.invokeMethod("limit", null, null);
                        return;
                    }
                }
                return;
            // In this form the sessionId field carries what, not a session id.
            default:
                DeviceProfileWriter source = (DeviceProfileWriter) this.owner;
                int what = this.sessionId;
                Object payload = this.payload;
                source.diagnostics.onResultReceived(what, payload);
                return;
        }
    }

    /**
     * Both what and payload reach the diagnostics callback unchanged.
     */
    public DispatchTask(DeviceProfileWriter source, int what, Object payload) {
        this.kind = 1;
        this.owner = source;
        this.sessionId = what;
        this.payload = payload;
    }
}

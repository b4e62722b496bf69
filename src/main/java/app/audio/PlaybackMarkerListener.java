/*
 * Passes the end-of-playback marker from the audio track to the recorder's main handler, where
 * CompositeTask kind 0 releases the track.
 */
package app.audio;

import android.media.AudioTrack;

import kotlin.jvm.functions.Function0;

public final class PlaybackMarkerListener implements AudioTrack.OnPlaybackPositionUpdateListener {

    public final VoiceRecorder recorder;

    public final AudioTrack track;

    public final PlaybackEndTask playbackTask;

    public final Function0 onFinish;

    public PlaybackMarkerListener(VoiceRecorder voiceRecorder, AudioTrack audioTrack, PlaybackEndTask runnable, Function0 onFinish) {
        this.recorder = voiceRecorder;
        this.track = audioTrack;
        this.playbackTask = runnable;
        this.onFinish = onFinish;
    }

    @Override
    public final void onMarkerReached(AudioTrack audioTrack) {
        // The teardown runs 80 ms after the marker, and it cancels playbackTask so the same track
        // is not ended twice.
        this.recorder.mainHandler.postDelayed(new CompositeTask(this.recorder, this.track, this.playbackTask, this.onFinish, 0), 80L);
    }

    @Override
    public final void onPeriodicNotification(AudioTrack audioTrack) {
    }
}

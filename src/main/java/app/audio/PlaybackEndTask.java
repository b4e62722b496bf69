/*
 * Ends a playback track as a task on the recorder's main handler and decides whether playback
 * completed. If the head position reached the sample count it calls onFinish; otherwise it falls
 * back to the recorder's tone generator with the same startBeep flag and callback.
 */
package app.audio;

import android.media.AudioTrack;

import kotlin.jvm.functions.Function0;

public final class PlaybackEndTask implements Runnable {

    public final VoiceRecorder recorder;

    public final AudioTrack track;

    public final short[] samples;

    public final Function0 onFinish;

    public final boolean startBeep;

    public PlaybackEndTask(VoiceRecorder voiceRecorder, AudioTrack audioTrack, short[] samples, Function0 onFinish, boolean startBeep) {
        this.recorder = voiceRecorder;
        this.track = audioTrack;
        this.samples = samples;
        this.onFinish = onFinish;
        this.startBeep = startBeep;
    }

    @Override
    public final void run() {
        AudioTrack audioTrack = this.track;
        short[] samples = this.samples;
        VoiceRecorder voiceRecorder = this.recorder;
        // Only whoever removes the track from the recorder's list releases it; if CompositeTask
        // already did, this returns without calling anything.
        if (voiceRecorder.tracks.remove(audioTrack)) {
            boolean finished = false;
            try {
                // With 8000 samples, a head position of 8000 or more marks completion; a lower
                // position or a failed read leaves finished false and leads to the tone fallback.
                if (audioTrack.getPlaybackHeadPosition() >= samples.length) {
                    finished = true;
                }
            } catch (Exception ignored) {
            }
            try {
                audioTrack.setPlaybackPositionUpdateListener(null);
            } catch (Exception ignored) {
            }
            try {
                audioTrack.stop();
            } catch (Exception ignored) {
            }
            try {
                audioTrack.release();
            } catch (Exception ignored) {
            }
            // The track is stopped and released before either callback, so neither sees a live
            // track.
            Function0 onFinish = this.onFinish;
            if (finished) {
                onFinish.invoke();
            } else {
                voiceRecorder.playToneGenerator(this.startBeep, onFinish);
            }
        }
    }
}

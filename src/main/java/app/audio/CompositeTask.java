/*
 * Runs one of three deferred actions chosen by kind, keeping its four arguments as plain objects
 * that run casts back. Kind 0 tears down a playback track of the voice recorder, kind 1 reports an
 * error through a channel result, and any other kind forwards to a crash-report call.
 */
package app.audio;

import android.media.AudioTrack;

import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.functions.Function0;

import ru.ok.tracer.lite.crash.report.TracerCrashReportLite;

public final class CompositeTask implements Runnable {

    public final int kind;

    public final Object first;

    public final Object second;

    public final Object third;

    public final Object fourth;

    /**
     * The objects must match the casts in run for the chosen kind, or run throws
     * ClassCastException.
     */
    public CompositeTask(Object first, Object second, Object third, Object fourth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                VoiceRecorder voiceRecorder = (VoiceRecorder) this.first;
                AudioTrack audioTrack = (AudioTrack) this.second;
                PlaybackEndTask playbackEndTask = (PlaybackEndTask) this.third;
                Function0 onFinish = (Function0) this.fourth;
                // Removing the track from the recorder's list decides ownership: whichever of this
                // task and PlaybackEndTask removes it first releases it and finishes, and the
                // other finds it gone and does nothing, so onFinish is not run twice from here.
                if (voiceRecorder.tracks.remove(audioTrack)) {
                    // Cancels the pending PlaybackEndTask so it cannot run after this release.
                    voiceRecorder.mainHandler.removeCallbacks(playbackEndTask);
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
                    onFinish.invoke();
                    break;
                }
                break;
            case 1:
                ((MethodChannel.Result) ((MainThreadResult) this.first).b).error((String) this.second, (String) this.third, this.fourth);
                break;
            default:
                TracerCrashReportLite.b((TracerCrashReportLite) this.first, (String) this.second, (Throwable) this.third, (String) this.fourth);
                break;
        }
    }
}

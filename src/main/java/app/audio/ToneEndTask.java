package app.audio;

import android.media.ToneGenerator;

import kotlin.jvm.functions.Function0;

/**
 * Ends a fallback beep: whoever removes the generator from tones releases it; only then
 * does the continuation run, so a forced cancel skips it.
 */
public final class ToneEndTask implements Runnable {

    public final VoiceRecorder recorder;

    public final ToneGenerator toneGenerator;

    public final Function0 continuation;

    public ToneEndTask(VoiceRecorder recorder, ToneGenerator toneGenerator, Function0 continuation) {
        this.recorder = recorder;
        this.toneGenerator = toneGenerator;
        this.continuation = continuation;
    }

    @Override
    public final void run() {
        if (recorder.tones.remove(toneGenerator)) {
            try { toneGenerator.stopTone(); } catch (Exception ignored) {}
            try { toneGenerator.release(); } catch (Exception ignored) {}
            continuation.invoke();
        }
    }
}

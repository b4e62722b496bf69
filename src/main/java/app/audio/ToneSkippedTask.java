package app.audio;

import kotlin.jvm.functions.Function0;

/** Runs the continuation of a beep that could not play, on the handler it is posted to. */
public final class ToneSkippedTask implements Runnable {

    public final Function0 continuation;

    public ToneSkippedTask(Function0 continuation) {
        this.continuation = continuation;
    }

    @Override
    public final void run() {
        continuation.invoke();
    }
}

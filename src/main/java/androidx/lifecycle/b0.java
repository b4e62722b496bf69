package androidx.lifecycle;

import kotlin.jvm.functions.Function0;

/** Runs a continuation on the handler it is posted to (kind 4: a beep that could not play). */
public final class b0 implements Runnable {

    public final Function0 continuation;

    public b0(int kind, Function0 continuation) {
        this.continuation = continuation;
    }

    @Override
    public final void run() {
        continuation.invoke();
    }
}

package app.push.work;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function0;

/** A body to run in a coroutine context (SwitchingSuspendLambda case 0). */
public final class ScopedRunner {
    public final CoroutineContext context;
    public final Function0<Object> body;

    public ScopedRunner(CoroutineContext context, Function0<Object> body) {
        this.context = context;
        this.body = body;
    }
}

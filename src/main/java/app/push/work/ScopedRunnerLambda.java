/*
 * Wraps a ScopedRunner's body as a two-argument suspend lambda. Both create and invoke make a
 * fresh instance that shares the same receiver. invokeSuspend runs the body synchronously and
 * returns its value.
 */
package app.push.work;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/** Runs a ScopedRunner's body inside its context. */
public final class ScopedRunnerLambda extends SuspendLambda implements Function2<Object, Continuation<Object>, Object> {
    public final ScopedRunner receiver;
    public ScopedRunnerLambda(ScopedRunner receiver, Continuation<Object> completion) {
        super(2, completion);
        this.receiver = receiver;
    }

    @Override
    public Continuation<Unit> create(Object value, Continuation<?> completion) {
        return (Continuation) new ScopedRunnerLambda(receiver, (Continuation) completion);
    }

    @Override
    public Object invoke(Object scope, Continuation<Object> completion) {
        return new ScopedRunnerLambda(receiver, completion).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public Object invokeSuspend(Object result) {
        // A failed incoming result is rethrown before the body runs.
        ResultKt.throwOnFailure(result);
        return receiver.body.invoke();
    }
}

package lambdas;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/** The client's background block, launched in its scope (id 4 runs on the scope owner); its body is not in this tree, so it completes at once. */
public final class LaunchedSuspendLambda extends SuspendLambda implements Function2<Object, Continuation<Object>, Object> {
    public final Object receiver;
    public final int id;

    public LaunchedSuspendLambda(Object receiver, Continuation<Object> completion, int id) {
        super(2, completion);
        this.receiver = receiver;
        this.id = id;
    }

    @Override
    public Continuation<Unit> create(Object value, Continuation<?> completion) {
        return (Continuation) new LaunchedSuspendLambda(receiver, (Continuation) completion, id);
    }

    @Override
    public Object invoke(Object scope, Continuation<Object> completion) {
        return new LaunchedSuspendLambda(receiver, completion, id).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        return Unit.INSTANCE;
    }
}

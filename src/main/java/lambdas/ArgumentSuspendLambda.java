package lambdas;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * The block the client initializer keeps to run once started (id 2: with the client core), and the
 * base of LaunchedSuspendLambda; its body is not in this tree, so it completes at once.
 */
public class ArgumentSuspendLambda extends SuspendLambda implements Function2<Object, Continuation<Object>, Object> {
    public final Object receiver;
    public final int id;

    public ArgumentSuspendLambda(Object receiver, Continuation<Object> completion, int id) {
        super(2, completion);
        this.receiver = receiver;
        this.id = id;
    }

    @Override
    public Continuation<Unit> create(Object value, Continuation<?> completion) {
        return (Continuation) new ArgumentSuspendLambda(receiver, (Continuation) completion, id);
    }

    @Override
    public Object invoke(Object scope, Continuation<Object> completion) {
        return new ArgumentSuspendLambda(receiver, completion, id).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        return Unit.INSTANCE;
    }
}

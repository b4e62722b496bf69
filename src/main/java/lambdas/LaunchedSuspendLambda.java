package lambdas;

import kotlin.coroutines.Continuation;

/** The client's background block, launched in its scope (id 4 runs on the scope owner); it completes at once like its base. */
public final class LaunchedSuspendLambda extends ArgumentSuspendLambda {
    public LaunchedSuspendLambda(Object receiver, Continuation<Object> completion, int id) {
        super(receiver, completion, id);
    }
}

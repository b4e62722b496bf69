package app.di;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * One of the SDK module's suspend blocks; id picks the block (1: push client, 2: client info,
 * 3 and 4: remote config load and save, 5: the base of the register callback chain). Their
 * bodies are not part of this tree, so run completes at once.
 */
public final class ModuleTask {
    public ModuleTask(int arity, Object completion, int id) {
    }

    public Object run(Continuation<?> continuation) {
        return Unit.INSTANCE;
    }
}

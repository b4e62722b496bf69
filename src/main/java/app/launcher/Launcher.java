package app.launcher;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.SupervisorKt;

/** Makes the scope a client's work runs in. */
public final class Launcher {
    private Launcher() {
    }

    /** A scope on the dispatcher whose children fail independently. */
    public static CoroutineScope create(CoroutineContext dispatcher) {
        return CoroutineScopeKt.CoroutineScope(dispatcher.plus(SupervisorKt.SupervisorJob(null)));
    }
}

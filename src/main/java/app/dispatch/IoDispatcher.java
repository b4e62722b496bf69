package app.dispatch;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

/** The dispatcher for blocking I/O work. */
public final class IoDispatcher {
    public static final CoroutineDispatcher shared = Dispatchers.getIO();

    private IoDispatcher() {
    }
}

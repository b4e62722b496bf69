package refresh;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/** Refreshes the push token by running its task. */
public final class RefreshJob {
    public final Runnable task;

    public RefreshJob(Runnable task) {
        this.task = task;
    }

    public Object refresh(Continuation<?> continuation) {
        task.run();
        return Unit.INSTANCE;
    }
}

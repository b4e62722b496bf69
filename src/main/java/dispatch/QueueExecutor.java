package dispatch;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import threads.BackgroundExecutor;

/** Drains a task queue on a background executor, one run at a time. */
public final class QueueExecutor {
    /** The send queue of this process, set when the first event is stored; the send job uses it. */
    public static volatile QueueExecutor current;
    public final TaskQueue queue;
    private final BackgroundExecutor executor;

    public QueueExecutor(TaskQueue queue, BackgroundExecutor executor) {
        this.queue = queue;
        this.executor = executor;
    }

    /** onSuccess gets Unit after the queue is empty, onError the failure that stopped the run. */
    public void execute(Function1<Object, ?> onSuccess, Function1<Object, ?> onError) {
        executor.execute(() -> {
            try {
                queue.drain();
            } catch (Throwable e) {
                onError.invoke(e);
                return;
            }
            onSuccess.invoke(Unit.INSTANCE);
        });
    }
}

package async;

import dispatch.QueueExecutor;
import dispatch.QueuedTask;
import kotlin.jvm.functions.Function1;

/** Starts sending: queues a first send and runs the queue; the send job uses the same executor. */
public final class AsyncRunner {
    private AsyncRunner() {
    }

    public static void run(QueueExecutor executor, Function1<Object, ?> onSuccess, Function1<Object, ?> onError) {
        QueueExecutor.current = executor;
        executor.queue.enqueue(new QueuedTask(null));
        executor.execute(onSuccess, onError);
    }
}

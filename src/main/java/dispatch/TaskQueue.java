package dispatch;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import kotlin.jvm.functions.Function1;

/** Queued tasks, handed to the handler oldest first. */
public final class TaskQueue {
    private final Function1<QueuedTask, ?> handler;
    private final Queue<QueuedTask> pending = new ConcurrentLinkedQueue<>();

    public TaskQueue(Function1<QueuedTask, ?> handler) {
        this.handler = handler;
    }

    public void enqueue(QueuedTask task) {
        pending.add(task);
    }

    /** Handles every queued task; the first failure stops the run and is thrown. */
    public void drain() {
        QueuedTask task;
        while ((task = pending.poll()) != null) {
            handler.invoke(task);
        }
    }
}

package executors;

import java.util.concurrent.Executor;

import tasks.TaskRequest;

/** Runs each task request's action on the given executor. */
public final class TaskExecutor {
    private final Executor executor;

    public TaskExecutor(Executor executor) {
        this.executor = executor;
    }

    public void execute(TaskRequest request) {
        executor.execute(request.action);
    }
}

package tasks;

import executors.TaskExecutor;

/** Holds the executor that runs task requests. */
public final class TaskHolder {
    public final TaskExecutor executor;

    public TaskHolder(TaskExecutor executor) {
        this.executor = executor;
    }
}

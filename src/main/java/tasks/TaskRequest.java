package tasks;

/** One unit of work for a TaskExecutor. */
public final class TaskRequest {
    public final Runnable action;

    public TaskRequest(Runnable action) {
        this.action = action;
    }
}

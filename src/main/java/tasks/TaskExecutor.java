package tasks;

/** The executor kind the SDK config may supply for client-info work. */
public final class TaskExecutor {
    public final int kind;

    public TaskExecutor(int kind) {
        this.kind = kind;
    }
}

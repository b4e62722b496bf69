package threads;

/** The lock guarding the executor registry. */
public final class ExecutorLocks {
    public static final Object LOCK = new Object();

    private ExecutorLocks() {
    }
}

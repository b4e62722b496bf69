package app.producer;

/** Holds a value that is replaced by updates. */
public final class Producer {
    public Object data;

    public Producer(Object data) {
        this.data = data;
    }

    /** Replaces the value with what the update makes of it. */
    public synchronized void update(CleanupCollector update) {
        data = update.apply(data);
    }
}

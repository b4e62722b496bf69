package app.backoff;

/** How a client waits between retries. */
public interface BackoffPolicy {
}

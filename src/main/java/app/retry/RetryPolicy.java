package app.retry;

/** Whether and how often a client retries a failed call. */
public interface RetryPolicy {
}

package notifications;

/** The SDK's retry policy of a kind (12: device-id lookups). */
public final class RetryPolicy {
    public RetryPolicy(int kind) {
    }
}

package app.backoff;

/** The backoff policy a client gets when its caller asks for the default. */
public final class DefaultBackoffPolicy implements BackoffPolicy {
    public DefaultBackoffPolicy(int kind) {
    }
}

package app.defaults;

import app.retry.RetryPolicy;

/** The retry policy a client gets when its caller asks for the default. */
public final class DefaultRetryPolicy implements RetryPolicy {
    public DefaultRetryPolicy(int kind) {
    }
}

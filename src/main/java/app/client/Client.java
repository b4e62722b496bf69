/*
 * Bundles a client's name, config, retry and backoff policies, enabled flag and coroutine scope as
 * final fields. The constructor stores each argument as given, with no checks, so a null is kept.
 */
package app.client;

import app.backoff.BackoffPolicy;
import app.retry.RetryPolicy;

import kotlinx.coroutines.CoroutineScope;

/** A named client with its policies and the scope its work runs in. */
public final class Client {
    public final String name;
    public final ClientConfig config;
    public final RetryPolicy retryPolicy;
    public final BackoffPolicy backoffPolicy;
    public final boolean enabled;
    public final CoroutineScope scope;

    public Client(String name, ClientConfig config, RetryPolicy retryPolicy, BackoffPolicy backoffPolicy,
            boolean enabled, CoroutineScope scope) {
        this.name = name;
        this.config = config;
        this.retryPolicy = retryPolicy;
        this.backoffPolicy = backoffPolicy;
        this.enabled = enabled;
        this.scope = scope;
    }
}

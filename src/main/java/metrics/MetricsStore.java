package metrics;

import settings.Setting;

/**
 * A layer of the event store. The outer store of a repository delegates to the module's store,
 * whose delegate is the DatabaseHolder.
 */
public final class MetricsStore {
    public final Object delegate;

    public MetricsStore(Object delegate, Setting setting) {
        this.delegate = delegate;
    }
}

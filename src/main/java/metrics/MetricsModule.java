package metrics;

import kotlin.Lazy;
import kotlinx.coroutines.CoroutineDispatcher;

/** The metrics SDK's shared parts, from which SwitchTask variant 2 builds a repository. */
public final class MetricsModule {
    public final MetricsStore storage;
    public final Lazy<MetricsSender> sender;
    public final CoroutineDispatcher dispatcher;

    public MetricsModule(MetricsStore storage, Lazy<MetricsSender> sender, CoroutineDispatcher dispatcher) {
        this.storage = storage;
        this.sender = sender;
        this.dispatcher = dispatcher;
    }
}

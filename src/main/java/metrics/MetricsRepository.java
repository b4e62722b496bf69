package metrics;

import kotlinx.coroutines.CoroutineDispatcher;

/** Stores metrics events (SwitchTask variant 3) and hands them to the sender. */
public final class MetricsRepository {
    public final MetricsStore store;
    public final JobContext jobContext;
    public final MetricsSender sender;
    /** Set once sending has started and the send job is scheduled. */
    public boolean scheduled;

    public MetricsRepository(MetricsStore store, JobContext jobContext, MetricsSender sender, CoroutineDispatcher dispatcher) {
        this.store = store;
        this.jobContext = jobContext;
        this.sender = sender;
    }
}

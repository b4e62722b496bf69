/*
 * Tracks one sync job's state: prepare sets a flag that execute requires, and each execute counts
 * a run.
 */
package jobs;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import sync.MessageSync;

/** A message sync run: prepare, then execute; execute needs a prepared job. */
public final class SyncJob {
    public volatile boolean prepared;
    public volatile int runs;

    public SyncJob(MessageSync sync) {
    }

    public static Object prepare(SyncJob job, Continuation<?> continuation) {
        job.prepared = true;
        return Unit.INSTANCE;
    }

    public static Object execute(SyncJob job, Continuation<?> continuation) {
        // Calling execute before prepare throws IllegalStateException and counts no run.
        if (!job.prepared) {
            throw new IllegalStateException("SyncJob is not prepared");
        }
        job.runs++;
        // Returning Unit.INSTANCE tells a Kotlin caller that the call finished without suspending.
        return Unit.INSTANCE;
    }
}

package ru.rustore.sdk.metrics.internal.presentation;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.util.Log;

import app.scheduling.SwitchTask;
import dispatch.QueueExecutor;
import dispatch.QueuedTask;
import kotlin.Unit;

/** The daily metrics job (id 88123556): sends the stored events, then finishes (SwitchTask variant 4). */
public final class SendMetricsEventJobService extends JobService {
    /** Set when the system stops the job; a stopped job is not finished again. */
    public volatile boolean stopped;

    @Override
    public boolean onStartJob(JobParameters params) {
        QueueExecutor queueExecutor = QueueExecutor.current;
        if (queueExecutor == null) {
            // No event was stored in this process yet; the stored ones go with the next send.
            return false;
        }
        stopped = false;
        new SwitchTask(7, queueExecutor, new QueuedTask(new SwitchTask(4, this, params))).invoke();
        queueExecutor.execute(result -> Unit.INSTANCE, error -> {
            Log.w("Metrics", "Sending stored events failed", (Throwable) error);
            return Unit.INSTANCE;
        });
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        stopped = true;
        return true;
    }
}

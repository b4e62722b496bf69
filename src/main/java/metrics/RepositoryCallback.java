package metrics;

import android.util.Log;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Outcome of a repository's send run: kind 0 on success, kind 1 with the error. */
public final class RepositoryCallback implements Function1<Object, Unit> {
    private final int kind;

    public RepositoryCallback(MetricsRepository repository, int kind) {
        this.kind = kind;
    }

    @Override
    public Unit invoke(Object outcome) {
        if (kind == 0) {
            Log.d("Metrics", "Stored events sent");
        } else {
            // The events stay stored; the daily job sends them later.
            Log.w("Metrics", "Sending stored events failed", (Throwable) outcome);
        }
        return Unit.INSTANCE;
    }
}

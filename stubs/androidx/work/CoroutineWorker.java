// Stand-in for androidx.work's CoroutineWorker (AAR-only; there future is internal): doWork completes future.
package androidx.work;

import android.content.Context;

import androidx.concurrent.futures.ResolvableFuture;

import kotlin.coroutines.Continuation;

public abstract class CoroutineWorker extends ListenableWorker {
    public final ResolvableFuture<Result> future = ResolvableFuture.create();

    public CoroutineWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    public abstract Object doWork(Continuation<?> continuation);
}

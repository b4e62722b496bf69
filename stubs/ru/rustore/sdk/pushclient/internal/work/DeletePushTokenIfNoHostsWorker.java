// Stand-in for the RuStore push client's worker that deletes a push token (the client is not served); its work is SwitchingSuspendLambda case 6.
package ru.rustore.sdk.pushclient.internal.work;

import android.content.Context;

import androidx.work.CoroutineWorker;
import androidx.work.WorkerParameters;

import app.push.work.SwitchingSuspendLambda;

import kotlin.Lazy;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.CoroutineScopeKt;

import logging.Logger;

public final class DeletePushTokenIfNoHostsWorker extends CoroutineWorker {
    public final WorkerParameters f;
    public final Lazy<Logger> m;
    public final Lazy<TokenDeleter> n;

    public DeletePushTokenIfNoHostsWorker(Context context, WorkerParameters params, Lazy<Logger> logger,
            Lazy<TokenDeleter> deleter) {
        super(context, params);
        this.f = params;
        this.m = logger;
        this.n = deleter;
    }

    @Override
    public Object doWork(Continuation<?> continuation) {
        return new SwitchingSuspendLambda(this, null, 6)
                .invoke(CoroutineScopeKt.CoroutineScope(continuation.getContext()), (Continuation) continuation);
    }
}

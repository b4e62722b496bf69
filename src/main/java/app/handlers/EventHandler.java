package app.handlers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicInteger;

import app.audio.PushMigrator;
import app.notifications.TokenHandler;

import callbacks.FailureCallback;
import callbacks.ResultCallback;

import tasks.RefreshTask;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Push listeners by kind: 5 hands the FCM token to its TokenHandler, 6 stores the RuStore token,
 * 7 counts a failed RuStore cleanup step, leaving its flag set for the next start.
 */
public final class EventHandler implements OnSuccessListener<Object>, ResultCallback, FailureCallback {
    public final Object target;

    public EventHandler(int kind, Object target) {
        this.target = target;
    }

    @Override
    public void onSuccess(Object token) {
        ((TokenHandler) target).apply(token);
    }

    @Override
    public void onResult(Object token) {
        Context context = (Context) target;
        // As for the FCM token: kept only once the privacy version 1 has been accepted.
        if (PushMigrator.isMigrated(context)) {
            context.getSharedPreferences("shared_push", 0).edit().putString("rustore", (String) token).apply();
            new Handler(Looper.getMainLooper()).post(new RefreshTask(1));
        }
    }

    @Override
    public void onFailure(Throwable error) {
        PushMigrator.completeCleanupStep((AtomicInteger) target);
    }
}

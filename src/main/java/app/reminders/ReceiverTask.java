package app.reminders;

import android.content.BroadcastReceiver;
import android.content.Context;

import java.util.function.Consumer;

import app.audio.PaymentReminders;

/**
 * The reminder sync, run on PaymentReminders.EXECUTOR: for the alarm (kind 4, finishing the
 * receiver's pending broadcast) or for the Dart side's sync call (replying through sync).
 */
public final class ReceiverTask implements Runnable {
    private final Context context;
    private final BroadcastReceiver.PendingResult pendingResult;

    public ReceiverTask(int kind, Context context, BroadcastReceiver.PendingResult pendingResult) {
        this.context = context;
        this.pendingResult = pendingResult;
    }

    /** Replies whether notifications can be posted; a failed sync (already logged and re-armed) replies false. */
    public static void sync(Context context, Consumer<Object> reply) {
        boolean allowed;
        try {
            allowed = PaymentReminders.INSTANCE.syncReminders(context);
        } catch (Exception e) {
            allowed = false;
        }
        reply.accept(allowed);
    }

    @Override
    public void run() {
        try {
            PaymentReminders.INSTANCE.syncReminders(context);
        } catch (Exception ignored) {
            // Logged by syncReminders, which also stored the error and re-armed the alarm.
        } finally {
            pendingResult.finish();
        }
    }
}

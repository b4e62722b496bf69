/*
 * Payment-reminder broadcast receiver: it keeps the broadcast alive with goAsync and runs the work
 * as a ReceiverTask on the PaymentReminders executor, off the main thread.
 */
package ru.obvovex.family_budget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.audio.PaymentReminders;

import app.reminders.ReceiverTask;

public final class PaymentReminderReceiver extends BroadcastReceiver {
  public static final int FLAGS = 0;

  @Override
  public final void onReceive(Context context, Intent intent) {
    context.getClass();
    intent.getClass();
    android.content.BroadcastReceiver.PendingResult pendingResult = goAsync();
    PaymentReminders.EXECUTOR.execute(new ReceiverTask(4, context, pendingResult));
  }
}

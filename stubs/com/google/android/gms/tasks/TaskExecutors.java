/* Stand-in for the gms TaskExecutors (Play services tasks are not served). */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class TaskExecutors {
  public static final Executor MAIN_THREAD = command -> new Handler(Looper.getMainLooper()).post(command);
}

/* Stand-in for the gms Tasks helpers (Play services tasks are not served): a failed task, and a task run on an executor. */
package com.google.android.gms.tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public final class Tasks {
  public static Task forException(Exception exception) {
    Task task = new Task();
    task.setException(exception);
    return task;
  }

  public static <T> Task<T> call(Executor executor, Callable<T> callable) {
    Task<T> task = new Task<>();
    executor.execute(() -> {
      T result;
      try {
        result = callable.call();
      } catch (Exception e) {
        task.setException(e);
        return;
      }
      task.setResult(result);
    });
    return task;
  }
}

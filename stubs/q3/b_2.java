/* Stand-in for the gms Tasks helpers (Play services tasks are not served): a failed task, and a task run on an executor. */
package q3;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import i3.o;

public final class b_2 {
  /** forException. */
  public static o i(Exception exception) {
    o task = new o();
    task.setException(exception);
    return task;
  }

  public static <T> o<T> call(Executor executor, Callable<T> callable) {
    o<T> task = new o<>();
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

/* Stand-in for the gms Task (Play services tasks are not served): a result or a failure, set once and handed to each listener on its executor. */
package com.google.android.gms.tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;


/**
 * Offers no getResult, continuations or cancellation, unlike the gms Task.
 */
public final class Task<T> {
  private boolean complete;
  private T result;
  private Exception exception;
  private final List<Runnable> listeners = new ArrayList<>();

  /**
   * Completion is public on the task itself here; in gms, only a TaskCompletionSource sets a
   * task's result.
   */
  public void setResult(T value) {
    finish(value, null);
  }

  public void setException(Exception failure) {
    finish(null, failure);
  }

  public synchronized boolean isSuccessful() {
    return complete && exception == null;
  }

  public Task<T> addOnSuccessListener(Executor executor, OnSuccessListener<? super T> listener) {
    return listen(() -> {
      if (exception == null) {
        executor.execute(() -> listener.onSuccess(result));
      }
    });
  }

  public Task<T> addOnFailureListener(Executor executor, OnFailureListener listener) {
    return listen(() -> {
      if (exception != null) {
        executor.execute(() -> listener.onFailure(exception));
      }
    });
  }

  /** Calls the listener on the main thread. */
  public Task<T> addOnCompleteListener(OnCompleteListener listener) {
    return listen(() -> TaskExecutors.MAIN_THREAD.execute(() -> listener.onComplete(this)));
  }

  private synchronized void finish(T value, Exception failure) {
    if (complete) {
      throw new IllegalStateException("Task is already complete");
    }
    complete = true;
    result = value;
    exception = failure;
    for (Runnable listener : listeners) {
      listener.run();
    }
    listeners.clear();
  }

  private synchronized Task<T> listen(Runnable listener) {
    if (complete) {
      listener.run();
    } else {
      listeners.add(listener);
    }
    return this;
  }
}

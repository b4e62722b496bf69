/* Stand-in for the RuStore Task (the client is not served): a result or a failure, set once and handed to the listeners on the main thread. */
package ru.rustore.sdk.core.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import callbacks.FailureCallback;
import callbacks.ResultCallback;

public final class Task {
  private boolean complete;
  private Object result;
  private Throwable failure;
  private final List<Runnable> listeners = new ArrayList<>();

  /** Adds a success and a failure listener; either may be null. */
  public synchronized void addListeners(ResultCallback onSuccess, FailureCallback onFailure) {
    Runnable listener = () -> {
      if (failure == null && onSuccess != null) {
        onSuccess.onResult(result);
      } else if (failure != null && onFailure != null) {
        onFailure.onFailure(failure);
      }
    };
    if (complete) {
      new Handler(Looper.getMainLooper()).post(listener);
    } else {
      listeners.add(listener);
    }
  }

  synchronized void finish(Object value, Throwable error) {
    complete = true;
    result = value;
    failure = error;
    Handler main = new Handler(Looper.getMainLooper());
    for (Runnable listener : listeners) {
      main.post(listener);
    }
    listeners.clear();
  }
}

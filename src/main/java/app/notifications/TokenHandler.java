package app.notifications;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import bridge.TokenSink;
import collections.BaseCollection;
import function.Binding;
import prefs.DataStore;
import prefs.StoreKey;
import result.NoValue;
import ru.obvovex.family_budget.MainActivity;
import sync.Lock;
import sync.LockWaiter;
import tasks.MainThreadTask;

/**
 * kind picks the behaviour; only kind 0 uses a ReminderScheduler key.
 */
public final class TokenHandler implements Binding {
  public final int kind;
  public final Object target;

  public TokenHandler(ReminderScheduler scheduler, String token) {
    this.kind = 0;
    this.target = token;
  }

  @Override
  public Object apply(Object obj) {
    switch (kind) {
      case 0: {
        String token = (String) target;
        DataStore dataStore = (DataStore) obj;

        StoreKey keyLastToken = ReminderScheduler.lastReminderKey;
        // The token is recorded as the last reminder before its item is removed.
        dataStore.put(keyLastToken, token);
        ReminderScheduler.removeItem(dataStore, token);

        return null;
      }
      case 1:
        // Printing the collection itself as text avoids infinite recursion when it contains
        // itself.
        return obj == (BaseCollection) target ? "(this Collection)" : String.valueOf(obj);
      case 2: {
        Lock lock = (Lock) target;
        // Releases without an owner token; the result carries no value.
        lock.release(null);
        return NoValue.INSTANCE;
      }
      case 3: {
        TokenSink sink = (TokenSink) target;
        String value = (String) obj;
        int state = MainActivity.state;
        sink.send(value);
        return NoValue.INSTANCE;
      }
      default: {
        Context context = (Context) target;
        String token = (String) obj;
        // Only keep the push token once the privacy version 1 has been accepted
        if (context.getSharedPreferences("shared_privacy", 0).getInt("version", 0) == 1) {
          // Mode 0 is private. apply() writes in the background, and the main-thread task is
          // posted right after.
          context.getSharedPreferences("shared_push", 0).edit().putString("fcm", token).apply();
          new Handler(Looper.getMainLooper()).post(new MainThreadTask(1));
        }
        return NoValue.INSTANCE;
      }
    }
  }

  public TokenHandler(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

  public TokenHandler(Lock lock, LockWaiter waiter) {
    this.kind = 2;
    this.target = lock;
  }
}

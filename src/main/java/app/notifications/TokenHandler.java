/*
 * Dispatches on kind among five small callbacks that share one target object. Kind 0 stores a
 * string under the scheduler's last-reminder key and removes that item's entry. Kind 1 renders a
 * collection element with a self-reference guard, and kind 2 releases a mutex. Kind 3 forwards a
 * string to a token sink, while any other kind saves a push token in shared preferences and posts
 * a refresh task to the main thread.
 */
package app.notifications;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import bridge.TokenSink;
import kotlin.collections.AbstractCollection;
import functions.Binding;
import prefs.DataStore;
import prefs.StoreKey;
import kotlin.Unit;
import ru.obvovex.family_budget.MainActivity;
import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.sync.Mutex;
import tasks.RefreshTask;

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
        // This is the same key that ReminderUpdater compares against, so a following update for
        // this token takes its move branch.
        dataStore.set(keyLastToken, token);
        ReminderScheduler.removeItem(dataStore, token);

        return null;
      }
      case 1:
        // Identity comparison: an element that is the collection itself prints as the placeholder
        // instead of recursing.
        return obj == (AbstractCollection) target ? "(this Collection)" : String.valueOf(obj);
      case 2: {
        Mutex lock = (Mutex) target;
        // Passing null unlocks without an owner token; Unit is returned as the callback's result.
        lock.unlock(null);
        return Unit.INSTANCE;
      }
      case 3: {
        TokenSink sink = (TokenSink) target;
        String value = (String) obj;
        int state = MainActivity.NO_REQUEST;
        sink.send(value);
        return Unit.INSTANCE;
      }
      default: {
        Context context = (Context) target;
        String token = (String) obj;
        // Only keep the push token once the privacy version 1 has been accepted
        if (context.getSharedPreferences("shared_privacy", 0).getInt("version", 0) == 1) {
          // Mode 0 is MODE_PRIVATE, and apply() commits the edit asynchronously.
          context.getSharedPreferences("shared_push", 0).edit().putString("fcm", token).apply();
          // The refresh task is posted to the main looper, so it runs on the main thread.
          new Handler(Looper.getMainLooper()).post(new RefreshTask(1));
        }
        return Unit.INSTANCE;
      }
    }
  }

  public TokenHandler(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

  /**
   * The continuation argument is accepted but not stored; only the mutex is kept as the kind 2
   * target.
   */
  public TokenHandler(Mutex lock, CancellableContinuation waiter) {
    this.kind = 2;
    this.target = lock;
  }
}

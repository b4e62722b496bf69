/*
 * Bundles three unrelated operations selected by the variant field: variant 0 prunes every
 * set-valued entry of a data store to today's formatted day and recounts them, variant 1 formats a
 * byte as two hex digits, and any other variant extracts a coroutine dispatcher from a context
 * element. The scheduler constructor fixes variant 0; the int constructor picks any variant.
 */
package app.notifications;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kotlinx.coroutines.CoroutineDispatcher;
import functions.Binding;
import prefs.DataStore;
import prefs.StoreKey;
import kotlin.coroutines.CoroutineContext;

public final class MultiFunction implements Binding {
  public final int variant;

  public MultiFunction(ReminderScheduler scheduler) { this.variant = 0; }

  @Override
  public Object apply(Object data) {
    switch (variant) {
      case 0: {
        DataStore store = (DataStore) data;
        Long dueReminderCount = 0L;

        // Each set-valued entry either shrinks to a one-element set holding today's day string and
        // counts once, or is removed entirely when it lacks today.
        for (Object item : store.asMap().entrySet()) {
          Map.Entry entry = (Map.Entry) item;
          Object storeKeyValue = entry.getValue();

          if (storeKeyValue instanceof Set) {
            StoreKey currentKey = (StoreKey) entry.getKey();
            Set<String> dateItemsSet = (Set<String>) entry.getValue();
            String today = ReminderScheduler.formatDay(System.currentTimeMillis());

            if (dateItemsSet.contains(today)) {
              Set<String> stringSet = Collections.unmodifiableSet(
                new HashSet<>(Arrays.asList(today))
              );
              store.set(currentKey, stringSet);
              dueReminderCount += 1;
            } else {
              store.remove(currentKey);
            }
          }
        }

        // A zero count deletes the count key instead of storing 0; otherwise it stores how many
        // sets still held today.
        if (dueReminderCount == 0) {
          store.remove(ReminderScheduler.reminderCountKey);
        } else {
          store.set(ReminderScheduler.reminderCountKey, dueReminderCount);
        }
        return null;
      }
      case 1: {
        Byte b = (Byte) data;
        // The format pads to two digits, so byte 10 gives "0a"; a negative byte is formatted as
        // its unsigned value, so -1 gives "ff".
        return String.format("%02x", b);
      }
      default: {
        CoroutineContext.Element element = (CoroutineContext.Element) data;
        // Returns the element only when it is a dispatcher, otherwise null.
        return element instanceof CoroutineDispatcher ? (CoroutineDispatcher) element : null;
      }
    }
  }

  public MultiFunction(int variant) { this.variant = variant; }
}

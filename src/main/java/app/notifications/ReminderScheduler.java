package app.notifications;

import java.time.Instant;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import prefs.DataStore;
import prefs.StoreKey;

/**
 * Keys and helpers of the reminder store: each set-valued key holds the days (formatDay) recorded
 * under it.
 */
public final class ReminderScheduler {
  public static final StoreKey timestampKey = new StoreKey("last_reminder_timestamp");
  public static final StoreKey reminderCountKey = new StoreKey("reminder_count");
  public static final StoreKey lastReminderKey = new StoreKey("last_reminder_day");

  /** yyyy-MM-dd in UTC, so days sort as strings. */
  public static String formatDay(long millis) {
    return NotificationChannels.formatIsoDate(NotificationChannels.toUtcDateTime(Instant.ofEpochMilli(millis)).toLocalDateTime());
  }

  /** The key whose set holds item, or null. */
  public static StoreKey findItemKey(DataStore store, String item) {
    for (Map.Entry<StoreKey, Object> entry : store.asMap().entrySet()) {
      if (entry.getValue() instanceof Set && ((Set) entry.getValue()).contains(item)) {
        return entry.getKey();
      }
    }
    return null;
  }

  /** Takes item out of its set; a set left empty is removed. */
  public static void removeItem(DataStore store, String item) {
    StoreKey key = findItemKey(store, item);
    if (key == null) {
      return;
    }
    Set<String> items = new HashSet<>((Set<String>) store.read(key));
    items.remove(item);
    if (items.isEmpty()) {
      store.remove(key);
    } else {
      store.set(key, items);
    }
  }
}

/*
 * Files an item id into a given string set in the data store, keeping a running count of stored
 * ids and the id last filed. When the item is already the last filed, it is only moved: its
 * current entry is removed and it joins the target set, unless it has no entry or already sits
 * under the expected key name. Otherwise it is added and the count rises by one, first evicting
 * one stored string once the count would reach 30.
 */
package app.notifications;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import functions.Binding;
import app.identity.SharedIdentityUtils;
import prefs.DataStore;
import prefs.StoreKey;

public final class ReminderUpdater implements Binding {
  public final StoreKey setKey;
  public final String itemId;
  public final String expectedKey;

  public ReminderUpdater(ReminderScheduler scheduler, String itemId, String expectedKey, StoreKey setKey) {
    this.itemId = itemId;
    this.expectedKey = expectedKey;
    this.setKey = setKey;
  }

  @Override
  public Object apply(Object obj) {
    DataStore dataStore = (DataStore) obj;
    Long simultaneousRemindersLimit = 0L;
    StoreKey keyCountReminders = ReminderScheduler.reminderCountKey;
    StoreKey keyLastReminder = ReminderScheduler.lastReminderKey;
    String oldestKeyName = "";
    String lastReminder = (String) SharedIdentityUtils.readOrDefault(
      dataStore, keyLastReminder, ""
    );
    String itemId = this.itemId;

    // A repeat for the last-filed item moves it between sets and leaves the count untouched.
    if (lastReminder.equals(itemId)) {
      StoreKey itemKey = ReminderScheduler.findItemKey(dataStore, itemId);
      if (itemKey == null) {
        return null;
      }

      String expectedKey = this.expectedKey;
      // The item is already filed under the expected key, so nothing changes.
      if (itemKey.name.equals(expectedKey)) {
        return null;
      }

      ReminderScheduler.removeItem(dataStore, itemId);
      // The stored set is copied before the add, so a new set replaces the old value.
      HashSet<String> dateItems = new HashSet<>((Collection) SharedIdentityUtils.readOrDefault(
        dataStore, setKey, new HashSet<String>()
      ));

      dateItems.add(itemId);
      dataStore.set(setKey, dateItems);

      return null;
    }

    Long numScheduledReminders = (Long) SharedIdentityUtils.readOrDefault(
      dataStore, keyCountReminders, simultaneousRemindersLimit
    );
    // Eviction happens only when this addition would make exactly 30: with 29 stored, one string
    // is dropped, the count goes to 28, and the final write stores 29.
    if (numScheduledReminders + 1 == 30) {
      numScheduledReminders = (Long) SharedIdentityUtils.readOrDefault(
        dataStore, keyCountReminders, simultaneousRemindersLimit
      );
      // At the limit: drop the smallest entry found in any stored set
      String oldestDate = null;
      Set<String> oldestItems = new HashSet<>();
      Iterator iterator = dataStore.asMap().entrySet().iterator();

      while (iterator.hasNext()) {
        Map.Entry pair = (Map.Entry) iterator.next();
        Object pairValue = pair.getValue();

        if (pairValue instanceof Set) {
          StoreKey storeKey = (StoreKey) pair.getKey();
          Set<String> stringSet = (Set<String>) pair.getValue();

          for (String str : stringSet) {
            if (oldestDate != null) {
              // compareTo is lexicographic, so between "b1" and "a9" the scan keeps "a9"; on a tie
              // the first one seen stays.
              int compare = oldestDate.compareTo(str);
              if (compare <= 0) {
                continue;
              }
            }

            oldestKeyName = storeKey.name;
            oldestItems = stringSet;
            oldestDate = str;
          }
        }
      }

      // A copy of the chosen set, minus the smallest string, is written back under the key name
      // found with it.
      Set<String> filteredItems = new HashSet<String>(oldestItems);
      filteredItems.remove(oldestDate);
      StoreKey storeKey = new StoreKey(oldestKeyName);
      dataStore.set(storeKey, filteredItems);
      numScheduledReminders = numScheduledReminders - 1;
      dataStore.set(keyCountReminders, numScheduledReminders);
    }
    HashSet<String> dateItems = new HashSet<>((Collection) SharedIdentityUtils.readOrDefault(
      dataStore, setKey, new HashSet<String>()
    ));
    dateItems.add(this.itemId);
    dataStore.set(setKey, dateItems);
    // The stored count becomes the value read, after any eviction, plus one.
    dataStore.set(keyCountReminders, Long.valueOf(numScheduledReminders + 1));
    // Marking this item as last filed sends its next update through the move branch above.
    dataStore.set(keyLastReminder, this.itemId);

    return null;
  }
}

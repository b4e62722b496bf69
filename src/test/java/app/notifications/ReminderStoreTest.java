/*
 * Checks the reminder records that ReminderUpdater, MultiFunction, LongStore and ReminderScheduler
 * keep in a DataStore. Items are day strings held in Set values under per-key StoreKeys, with a
 * running count and the last day stored under fixed scheduler keys. JUnit builds a new test
 * instance for each test, so each test starts with an empty store.
 */
package app.notifications;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.JobKt;
import org.junit.Test;
import prefs.DataStore;
import prefs.StoreKey;

public class ReminderStoreTest {
  private static final long DAY = 86_400_000L;
  private final DataStore store = new DataStore();
  /**
   * Today's day string, made with the same formatter the code under test uses, so pruning treats
   * it as current.
   */
  private final String today = ReminderScheduler.formatDay(System.currentTimeMillis());

  /**
   * Counts the day strings in every Set value and skips non-set entries such as the count, so it
   * measures the real items independently of the stored count.
   */
  private int items() {
    int n = 0;
    for (Object v : store.asMap().values()) {
      if (v instanceof Set) {
        n += ((Set) v).size();
      }
    }
    return n;
  }

  private void add(String day, String key) {
    new ReminderUpdater(new ReminderScheduler(), day, key, new StoreKey(key)).apply(store);
  }

  @Test
  public void keepsAtMost30Items() {
    // Adding 35 distinct days under one key must shrink the store to at most 30 items with the
    // oldest day gone. The stored count must equal the real item count, and the latest day added
    // must be recorded.
    for (int d = 1; d <= 35; d++) {
      add(ReminderScheduler.formatDay(d * DAY), "app");
    }
    assertTrue(items() <= 30);
    assertEquals((long) items(), store.read(ReminderScheduler.reminderCountKey));
    assertNull(ReminderScheduler.findItemKey(store, ReminderScheduler.formatDay(DAY)));
    assertEquals(ReminderScheduler.formatDay(35 * DAY), store.read(ReminderScheduler.lastReminderKey));
  }

  @Test
  public void repeatedDayMovesToItsNewKey() {
    // Adding the same day under a second key moves it, so key a reads as null afterwards and the
    // count stays at 1.
    add(today, "a");
    add(today, "b");
    assertEquals(new StoreKey("b"), ReminderScheduler.findItemKey(store, today));
    assertNull(store.read(new StoreKey("a")));
    assertEquals(1L, store.read(ReminderScheduler.reminderCountKey));
  }

  @Test
  public void prunesToToday() {
    // Starts with three items, two of them old days. Pruning keeps only today's entry, removes b
    // once its set is empty, and recounts to 1.
    store.set(new StoreKey("a"), new HashSet<>(Arrays.asList("2000-01-01", today)));
    store.set(new StoreKey("b"), Collections.singleton("2000-01-02"));
    store.set(ReminderScheduler.reminderCountKey, 3L);
    new MultiFunction(0).apply(store);
    assertEquals(Collections.singleton(today), store.read(new StoreKey("a")));
    assertNull(store.read(new StoreKey("b")));
    assertEquals(1L, store.read(ReminderScheduler.reminderCountKey));
    // With no items left at all, pruning removes the count key instead of storing 0.
    store.remove(new StoreKey("a"));
    new MultiFunction(0).apply(store);
    assertNull(store.read(ReminderScheduler.reminderCountKey));
  }

  @Test
  public void recordsTimestamp() {
    // LongStore writes its value under the scheduler's timestamp key.
    new LongStore(42L).apply(store);
    assertEquals(42L, store.read(ReminderScheduler.timestampKey));
  }

  @Test
  public void otherKinds() {
    // Kind 1 formats a byte as two lowercase hex digits and treats -1 as unsigned, giving ff. Kind
    // 2 returns a dispatcher unchanged and returns null for a Job.
    assertEquals("0a", new MultiFunction(1).apply((byte) 10));
    assertEquals("ff", new MultiFunction(1).apply((byte) -1));
    assertSame(Dispatchers.getDefault(), new MultiFunction(2).apply(Dispatchers.getDefault()));
    assertNull(new MultiFunction(2).apply(JobKt.Job(null)));
  }
}

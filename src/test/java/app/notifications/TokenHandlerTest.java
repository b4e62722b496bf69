/*
 * Checks TokenHandler, whose behaviour depends on its constructor arguments. Given a
 * ReminderScheduler and a day, it removes that day from stored sets and records it as the last
 * reminder. Its other kinds render values, unlock a mutex or forward a token to a sink.
 */
package app.notifications;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import kotlin.Unit;
import kotlin.collections.AbstractCollection;
import kotlinx.coroutines.sync.Mutex;
import kotlinx.coroutines.sync.MutexKt;
import org.junit.Test;
import prefs.DataStore;
import prefs.StoreKey;

public class TokenHandlerTest {
  @Test
  public void removesTokenAndRecordsIt() {
    DataStore store = new DataStore();
    store.set(new StoreKey("a"), new HashSet<>(Arrays.asList("d1", "d2")));
    // Removing d1 leaves only d2 in the set under a and records d1 under the last-reminder key.
    new TokenHandler(new ReminderScheduler(), "d1").apply(store);
    assertEquals("d1", store.read(ReminderScheduler.lastReminderKey));
    assertEquals(Collections.singleton("d2"), store.read(new StoreKey("a")));
  }

  @Test
  public void otherKinds() {
    AbstractCollection<Object> col = new AbstractCollection<Object>() {
      @Override public int getSize() { return 0; }
      @Override public Iterator<Object> iterator() { return Collections.emptyIterator(); }
    };
    // Kind 1 renders the collection itself as "(this Collection)", the marker used for
    // self-references, and renders any other value by its string form.
    assertEquals("(this Collection)", new TokenHandler(1, col).apply(col));
    assertEquals("5", new TokenHandler(1, col).apply(5));
    Mutex mutex = MutexKt.Mutex(true);
    // Given a locked mutex, the handler unlocks it and returns Unit.
    assertSame(Unit.INSTANCE, new TokenHandler(mutex, null).apply(null));
    assertFalse(mutex.isLocked());
    List<String> sent = new ArrayList<>();
    // Kind 3 passes the value to the sink and returns Unit.
    assertSame(Unit.INSTANCE, new TokenHandler(3, (bridge.TokenSink) sent::add).apply("t"));
    assertEquals(Arrays.asList("t"), sent);
  }
}

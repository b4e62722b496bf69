/*
 * Robolectric tests of small utilities. They check that SharedRandom draws from the platform
 * SecureRandomSource and that ThreadLocalRandomSource keeps one Random per thread. They also cover
 * ClassNameFunction's two instances, DefaultMigrations returning no statuses for a context, and
 * that every public array in Styleables is strictly ascending.
 */
package util;

import static org.junit.Assert.*;

import android.app.Application;
import app.resources.styleables.Styleables;
import app.scheduling.DefaultMigrations;
import java.lang.reflect.Field;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import util.functions.ClassNameFunction;
import util.random.RandomHolder;
import util.random.SharedRandom;
import util.random.ThreadLocalRandomSource;
import util.random.platform.SecureRandomSource;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilsTest {
  @Test
  public void sharedRandomDrawsFromPlatformSource() {
    assertTrue(RandomHolder.source instanceof SecureRandomSource);
    SharedRandom random = new SharedRandom();
    int n = random.nextInt(5);
    assertTrue(n >= 0 && n < 5);
    // next(bits) returns a value of that many bits: 0 bits gives 0, and 8 bits stays below 2^8 =
    // 256.
    assertEquals(0, random.next(0));
    assertTrue(random.next(8) < 256);
    // Reseeding is rejected, not ignored.
    assertThrows(UnsupportedOperationException.class, () -> random.setSeed(1));
  }

  @Test
  public void threadLocalSourceKeepsOneRandomPerThread() throws InterruptedException {
    ThreadLocalRandomSource source = new ThreadLocalRandomSource();
    Object[] other = new Object[1];
    // The other thread's result goes through an array because a lambda cannot assign a local
    // variable.
    Thread t = new Thread(() -> other[0] = source.getRandom());
    t.start();
    // join makes the other thread's write complete and visible before the comparison.
    t.join();
    assertSame(source.getRandom(), source.getRandom());
    assertNotSame(source.getRandom(), other[0]);
  }

  @Test
  public void classNameFunction() {
    assertEquals("java.lang.String", ClassNameFunction.CLASS_NAME.invoke(String.class));
    assertThrows(ClassCastException.class, () -> ClassNameFunction.THROWING.invoke("x"));
  }

  @Test
  public void contextMapsToNoStatuses() {
    assertEquals(Collections.emptyList(), DefaultMigrations.INSTANCE.apply(RuntimeEnvironment.getApplication()));
  }

  @Test
  public void styleablesAreAscending() throws IllegalAccessException {
    for (Field f : Styleables.class.getFields()) {
      // Static fields are read with a null target. The cast requires every public field to be an
      // int[], and the strict < also rejects repeated ids; the field name in the message shows
      // which array failed.
      int[] ids = (int[]) f.get(null);
      for (int i = 1; i < ids.length; i++) {
        assertTrue(f.getName(), ids[i - 1] < ids[i]);
      }
    }
  }
}

package app.identity;
import static org.junit.Assert.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import android.content.Context;
@RunWith(RobolectricTestRunner.class)
public class KsTest {
  @Test public void roundTrip() {
    keystore.AndroidKeyStoreProvider.install();
    Context c = RuntimeEnvironment.getApplication();
    assertNull(SharedIdentityUtils.loadIdentity(c));
    SharedIdentityUtils.saveIdentity(c, "секрет");
    assertEquals("секрет", SharedIdentityUtils.loadIdentity(c));
    SharedIdentityUtils.clearIdentity(c);
    assertNull(SharedIdentityUtils.loadIdentity(c));
    SharedIdentityUtils.saveIdentity(c, "x");
    System.out.println(c.getSharedPreferences("shared_identity",0).getAll());
  }
}

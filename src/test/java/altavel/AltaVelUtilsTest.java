/*
 * Robolectric tests that pin down the edge cases of the AltaVelUtils helpers. The helpers covered
 * are byte and stream handling, version and hosts-list parsing, service discovery through the
 * package manager, DataStore creation, and keystore-backed token storage. Each test feeds known
 * inputs and checks the exact results or exception types, so changing a helper's handling of
 * empty, null or malformed input breaks a test here. The token test installs an AndroidKeyStore
 * provider before it uses that keystore type.
 */
package altavel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import hosts.HostEntry;
import keystore.AndroidKeyStoreProvider;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AltaVelUtilsTest {

    @Test
    public void hexPrefixAndBytes() throws Exception {
        // Expected output is uppercase, two digits per byte, no separators: 0x0F gives 0F, and the
        // negative byte 0xA0 gives A0, not a sign-extended value. Empty input gives an empty
        // string.
        assertEquals("0FA07F", AltaVelUtils.toHex(new byte[] {0x0F, (byte) 0xA0, 0x7F}));
        assertEquals("", AltaVelUtils.toHex(new byte[0]));
        // The expected prefix here is the first two dot segments of the package; an unrelated
        // package gives null.
        assertEquals("ru.obvovex", AltaVelUtils.getPrefix("ru.obvovex.family_budget"));
        assertNull(AltaVelUtils.getPrefix("com.vk.x"));
        // 20000 bytes is more than one 8192-byte BufferedInputStream buffer, so readAllBytes has
        // to keep reading until end of stream.
        byte[] data = new byte[20000];
        Arrays.fill(data, (byte) 7);
        assertArrayEquals(data, AltaVelUtils.readAllBytes(new BufferedInputStream(new ByteArrayInputStream(data))));
        // A bare PackageInfo has no signing data; getSigners must then return an empty array
        // rather than null.
        assertEquals(0, AltaVelUtils.getSigners(new PackageInfo()).length);
    }

    @Test
    public void parseVersionNeedsThreeParts() {
        // The text after the hyphen is kept whole as preRelease, dots included.
        Version v = AltaVelUtils.parseVersion("1.22.333-beta.1");
        assertEquals(Arrays.asList(1, 22, 333, "beta.1"), Arrays.asList(v.major, v.minor, v.build, v.preRelease));
        // With no suffix, preRelease is the empty string, not null; two parts, blank input or null
        // input all give null.
        assertEquals("", AltaVelUtils.parseVersion("7.5.0").preRelease);
        assertNull(AltaVelUtils.parseVersion("1.2"));
        assertNull(AltaVelUtils.parseVersion(" "));
        assertNull(AltaVelUtils.parseVersion(null));
    }

    @Test
    public void parseHostsReadsEntriesAndRejectsIncompleteOnes() throws Exception {
        // Entries come back in JSON order, and is_arbiter defaults to false when absent.
        List<HostEntry> hosts = AltaVelUtils.parseHosts("{\"hosts\":[{\"package_name\":\"a.b\",\"pub_key\":\"K1\","
                + "\"is_arbiter\":true},{\"package_name\":\"c.d\",\"pub_key\":\"K2\"}]}");
        assertEquals(2, hosts.size());
        assertEquals("a.b", hosts.get(0).packageName);
        assertTrue(hosts.get(0).isArbiter);
        assertEquals("K2", hosts.get(1).pubKey);
        assertFalse(hosts.get(1).isArbiter);
        // An entry without pub_key, or a document without hosts, must throw JSONException instead
        // of being skipped.
        assertThrows(JSONException.class, () -> AltaVelUtils.parseHosts("{\"hosts\":[{\"package_name\":\"a\"}]}"));
        assertThrows(JSONException.class, () -> AltaVelUtils.parseHosts("{}"));
    }

    @Test
    public void findPushServicesListsEachPackageOnce() {
        // host.one registers two services and host.two one, all with the same action; the result
        // must list each package once, in registration order.
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        for (ComponentName c : new ComponentName[] {new ComponentName("host.one", "S1"),
                new ComponentName("host.one", "S2"), new ComponentName("host.two", "S")}) {
            shadowOf(pm).addServiceIfNotPresent(c);
            shadowOf(pm).addIntentFilterForService(c, new IntentFilter("com.vk.push.HOST_SERVICE"));
        }
        assertEquals(Arrays.asList("host.one", "host.two"), AltaVelUtils.findPushServices(pm));
    }

    @Test
    public void createStoreSwapsInDefaultMigrations() {
        Context ctx = RuntimeEnvironment.getApplication();
        // With 4 as the last argument, produceMigrations yields an empty list even though the
        // given producer returns null; with 0, that null passes through unchanged.
        assertEquals(Collections.emptyList(), AltaVelUtils.createStore("s", null, c -> null, 4).produceMigrations.invoke(ctx));
        assertNull(AltaVelUtils.createStore("s", null, c -> null, 0).produceMigrations.invoke(ctx));
    }

    @Test
    public void accessTokenNeedsItsKey() throws Exception {
        AndroidKeyStoreProvider.install();
        Context ctx = RuntimeEnvironment.getApplication();
        AltaVelUtils.saveAccessToken(ctx, "токен-1");
        // A lost key is not replaced on read: the old ciphertext could not be decrypted with a new one.
        KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
        ks.load(null);
        ks.deleteEntry("family_budget_voice_access_v1");
        // The failure must be an IllegalStateException; any other exception type fails the test.
        assertThrows(IllegalStateException.class, () -> AltaVelUtils.readAccessToken(ctx));
        assertFalse(ks.containsAlias("family_budget_voice_access_v1"));
    }
}

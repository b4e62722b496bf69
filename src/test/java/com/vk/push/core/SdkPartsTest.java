/*
 * Robolectric tests for three separate pieces. The first covers ConfigStorage writing and reading
 * entries, and what it does with a file of the wrong type compared with a truncated file. The
 * second covers TokenChecker's expiry rule, and the third covers parceling and equality of
 * TestPushPayload and of AppInfo.
 */
package com.vk.push.core;

import static org.junit.Assert.*;

import android.app.Application;
import android.os.Parcel;

import app.info.AppInfo;
import app.info.NoOpLogger;

import auth.TokenChecker;

import builders.DataBuilder;

import clock.TimeSource;

import com.vk.push.core.remote.config.omicron.storage.ConfigStorage;
import com.vk.push.core.test.TestPushPayload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import remoteconfig.ConfigData;
import remoteconfig.ConfigKey;

import tokens.Token;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkPartsTest {
    /**
     * A fresh empty directory for each test, so the file counts in the storage test see only the
     * files it wrote.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void configStorageRoundTripsAndClearsAllOnACorruptEntry() throws Exception {
        ConfigStorage storage = new ConfigStorage(folder.getRoot(), new NoOpLogger());
        // putValue takes the value first and the key second: (42, "limit") reads back as "limit"
        // -> 42.
        DataBuilder builder = new DataBuilder(2).putValue(42, "limit").putValue("on", "mode");
        builder.version = 3;
        builder.condition = "android";
        ConfigKey key = new ConfigKey("push", "limits");
        ConfigKey other = new ConfigKey("push", "other");
        // A key with no file reads as null, not as an exception.
        assertNull(storage.read(key));
        storage.write(key, new ConfigData(builder));
        storage.write(other, new ConfigData(builder));
        // Pins the file name derived from the key; changing the derivation would leave entries
        // already written under the old name unreachable.
        assertEquals("cHVzaGxpbWl0cw", storage.fileFor(key).getName());

        ConfigData read = storage.read(key);
        assertEquals(Integer.valueOf(3), read.version);
        assertEquals("android", read.condition);
        assertEquals(Map.of("limit", 42, "mode", "on"), read.pairs);
        // No segments were set on the builder, so they come back null.
        assertNull(read.segments);

        // A file holding another object can't be an entry: every entry is removed.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(storage.fileFor(key)))) {
            // A valid serialized object of the wrong type: the read returns null and the storage
            // deletes every file, including the one for "other".
            out.writeObject("not an entry");
        }
        assertNull(storage.read(key));
        assertEquals(0, folder.getRoot().list().length);

        // An unreadable (truncated) file only fails its read; the files stay.
        storage.write(other, new ConfigData(builder));
        // Two bytes are not a complete serialized stream. Unlike the wrong-type case, this only
        // fails the read: both files remain and "other" still reads.
        Files.write(storage.fileFor(key).toPath(), new byte[] {1, 2});
        assertNull(storage.read(key));
        assertEquals(2, folder.getRoot().list().length);
        assertNotNull(storage.read(other));
    }

    @Test
    public void tokenExpiresWithinTheLastHour() {
        // Token takes a value, an issue time in seconds and a lifetime in seconds.
        TokenChecker checker = new TokenChecker(new TimeSource());
        long now = System.currentTimeMillis() / 1000L;
        // 7200 s of life from now is not expired, while 1800 s is, because less than an hour
        // remains. A token with an empty value counts as expired whatever its lifetime.
        assertFalse(checker.isExpired(new Token("A-token", now, 7200)));
        assertTrue(checker.isExpired(new Token("A-token", now, 1800)));
        assertTrue(checker.isExpired(new Token("", now, 7200)));
    }

    @Test
    public void testPayloadParcelsAndAppInfoCompares() {
        LinkedHashMap<String, String> data = new LinkedHashMap<>();
        // Inserted b before a, so the key-order check below shows the parcel keeps insertion order
        // instead of sorting.
        data.put("b", "2");
        data.put("a", "1");
        TestPushPayload payload = new TestPushPayload("title", "body", "https://img", data);
        Parcel parcel = Parcel.obtain();
        payload.writeToParcel(parcel, 0);
        // Rewinds to the start; without it createFromParcel would read from the end of what was
        // written.
        parcel.setDataPosition(0);
        TestPushPayload copy = TestPushPayload.CREATOR.createFromParcel(parcel);
        assertEquals(payload, copy);
        assertEquals(payload.hashCode(), copy.hashCode());
        assertEquals("[b, a]", copy.data.keySet().toString());
        // Differs only in the data map, so equality takes the data into account.
        assertNotEquals(payload, new TestPushPayload("title", "body", "https://img", new LinkedHashMap()));

        AppInfo info = new AppInfo("ru.example", "key");
        assertEquals(info, new AppInfo("ru.example", "key"));
        assertEquals(info.hashCode(), new AppInfo("ru.example", "key").hashCode());
        assertNotEquals(info, new AppInfo("ru.example", "other"));
        assertNotEquals(info, new AppInfo("ru.other", "key"));
        // Pins the toString format: the package name, then the public key.
        assertEquals("AppInfo(packageName=ru.example, pubKey=key)", info.toString());
    }
}

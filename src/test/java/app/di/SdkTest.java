/*
 * Tests how the push SDK's dependencies are wired. ConfigModule holds a static config that the
 * service factories read, and NetworkModule builds request headers and HTTP clients lazily from
 * it. DeviceIdProvider caches one store, which creates the device id once and keeps it in a file.
 * reset() clears both static caches after each test so that config and providers do not leak into
 * the next one.
 */
package app.di;

import static org.junit.Assert.*;

import android.app.Application;

import app.info.NoOpLogger;
import app.push.work.DeviceIdProvider;
import app.push.work.DeviceIdStore;

import client.SdkConfig;

import diagnostics.StubCrashReporter;

import java.io.File;
import java.nio.file.Files;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import logcat.LogcatLogger;

import network.HttpClient;
import network.RequestHeaders;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import repository.ClientInfoRepository;

import settings.CredentialsStore;

import tasks.TaskExecutor;

import ru.rustore.sdk.pushclient.RuStorePushClient;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void reset() {
        ConfigModule.config = null;
        DeviceIdProvider.cachedProvider = null;
    }

    @Test
    public void servicesNeedTheSdkInit() {
        ConfigModule.config = null;
        // Before init, a factory that reads the config throws with this exact message.
        IllegalStateException error = assertThrows(IllegalStateException.class, ServiceFactory.FACTORY_2::invoke);
        assertEquals("ConfigModule.init() must be called before accessing its members", error.getMessage());
        assertThrows(IllegalStateException.class, ConfigModule::getConfig);

        RuStorePushClient.init(app, "project-1"); // the RuStore client's init hands the SDK its config
        assertEquals("project-1", ConfigModule.getConfig().projectId);
        // Lazy values built from the config: the headers carry the SDK user agent, the app's
        // package name and a JSON content type.
        RequestHeaders json = (RequestHeaders) NetworkModule.requestHeaders.getValue();
        assertEquals("client_sdk/7.5.0", json.userAgent);
        assertEquals(app.getPackageName(), json.packageName);
        assertEquals("application/json; charset=utf-8", json.contentType);
        HttpClient form = (HttpClient) NetworkModule.formHttpClient.getValue();
        assertEquals("client_sdk/7.5.0", form.headers.userAgent);
        assertEquals(app.getPackageName(), form.headers.packageName);
        assertEquals("application/x-www-form-urlencoded; charset=utf-8", form.headers.contentType);
        // The JSON client reuses the same header object instead of building another.
        assertSame(json, ((HttpClient) NetworkModule.jsonHttpClient.getValue()).headers);
        assertNotNull(SdkGlobals.pushClient.getValue());
    }

    /**
     * getOrCreate is a suspending call, driven here by a continuation that fails if resumed, so
     * the id must come back directly as the return value.
     */
    private static Object await(DeviceIdStore store) {
        return DeviceIdStore.getOrCreate(store, new Continuation<Object>() {
            public CoroutineContext getContext() { return EmptyCoroutineContext.INSTANCE; }
            public void resumeWith(Object result) { fail("must not suspend"); }
        });
    }

    @Test
    public void deviceIdIsMadeOnceAndKept() throws Exception {
        DeviceIdStore store = DeviceIdProvider.INSTANCE.get(app, new NoOpLogger());
        assertSame(store, DeviceIdProvider.INSTANCE.get(app, new NoOpLogger()));
        Object id = await(store);
        // 36 characters is the length of a hyphenated UUID string.
        assertEquals(36, ((String) id).length());
        assertEquals(id, await(store));
        // The id is kept as plain text in device_id.txt under the app's files directory.
        assertEquals(id, new String(Files.readAllBytes(new File(app.getFilesDir(), "device_id.txt").toPath())));
        DeviceIdProvider.cachedProvider = null;
        // With the cache dropped, a new store reads the file and returns the same id.
        assertEquals(id, await(DeviceIdProvider.INSTANCE.get(app, new NoOpLogger())));
    }

    @Test
    public void servicesTakeTheConfiguredPartsAndTheirOwnStores() {
        ConfigModule.init(app, "project-1");
        ClientInfoRepository info = (ClientInfoRepository) ServiceFactory.FACTORY_6.invoke();
        // After init alone, the repository's HTTP binding uses a TaskExecutor of kind 23; a config
        // carrying its own executor makes the factory use that one instead.
        assertEquals(23, ((TaskExecutor) info.httpBinding.second).kind);
        TaskExecutor executor = new TaskExecutor(1);
        ConfigModule.config = new SdkConfig(app, "project-1", new LogcatLogger("t", 1), null, executor);
        assertSame(executor, ((ClientInfoRepository) ServiceFactory.FACTORY_6.invoke()).httpBinding.second);

        CredentialsStore first = (CredentialsStore) ServiceFactory.credentialsStore.invoke();
        CredentialsStore second = (CredentialsStore) ServiceFactory.credentialsStore.invoke();
        // The two stores of one CredentialsStore are distinct objects, and the primary is the same
        // object across factory calls.
        assertNotSame(first.primary, first.secondary);
        assertSame(first.primary, second.primary);
        // The tracer stand-in has no report(a, b) method, so the stub reporter is used.
        assertTrue(ServiceFactory.FACTORY_13.invoke() instanceof StubCrashReporter);
    }
}

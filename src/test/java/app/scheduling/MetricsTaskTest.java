/*
 * Tests the metrics pipeline that SwitchTask builds from a MetricsModule under Robolectric. Events
 * are written to a SQLite table on the shared background executor, a periodic job is scheduled to
 * send them, and the job service posts the stored events to an HTTP endpoint and deletes them.
 * SwitchTask picks its action from a leading case number, so the later tests reach the path,
 * executor, logger, mapping, device-id and TLS cases through the same class. Store calls write in
 * the background, so tests call awaitBackground before counting rows.
 */
package app.scheduling;

import static org.junit.Assert.*;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.*;
import android.content.*;
import android.database.*;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import androidx.datastore.preferences.PreferenceDataStoreSingletonDelegate;
import app.info.*;
import com.sun.net.httpserver.HttpServer;
import common.Outcome;
import components.Component;
import database.DatabaseHolder;
import events.MetricsEvent;
import executors.TaskExecutor;
import functions.Binding;
import source.DeviceIdSource;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.*;
import java.util.*;
import java.util.concurrent.*;
import kotlin.LazyKt;
import kotlinx.coroutines.Dispatchers;
import metrics.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import requests.Request;
import responses.Response;
import ru.rustore.sdk.metrics.internal.presentation.SendMetricsEventJobService;
import settings.Setting;
import tasks.*;
import threads.ExecutorRegistry;
import tls.*;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MetricsTaskTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The two-argument SwitchTask turns the module into a MetricsRepository. Its storage uses a
     * new DatabaseHolder on the app context, and its sender is bound to the given endpoint.
     */
    private MetricsRepository repository(URL endpoint) {
        MetricsStore storage = new MetricsStore(new DatabaseHolder(context), new Setting(1));
        MetricsModule module = new MetricsModule(storage, LazyKt.lazyOf(new MetricsSender(endpoint)), Dispatchers.getIO());
        return (MetricsRepository) new SwitchTask(module, context).invoke();
    }

    /**
     * Binds a free port and closes it when the block ends, giving an endpoint that nothing listens
     * on, so stored events are not sent away during the test.
     */
    private static URL closedEndpoint() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return new URL("http://localhost:" + socket.getLocalPort() + "/");
        }
    }

    private static void store(MetricsRepository repository, String name) {
        // Case 3 stores an event with a screen attribute through the repository.
        new SwitchTask(3, repository, new MetricsEvent(name, Map.of("screen", "budget"))).invoke();
    }

    /**
     * Queues a countdown on the background executor behind the work queued before it, and fails
     * the test if it has not run within 20 seconds.
     */
    private static void awaitBackground() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        ExecutorRegistry.background.getValue().execute(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    private SQLiteDatabase database() {
        return new DatabaseHolder(context).getWritableDatabase();
    }

    private long rows() {
        return DatabaseUtils.queryNumEntries(database(), "metrics_event_table");
    }

    @Test
    public void storesTwoEventsAndSchedulesOneDailyJob() throws Exception {
        MetricsRepository repository = repository(closedEndpoint());
        store(repository, "open");
        store(repository, "close");
        awaitBackground();
        // Two stores give two rows but only one pending job. The job has the fixed id, config
        // version 1 in its extras, a one-day period and persistence, and it targets the send
        // service.
        assertEquals(2, rows());
        List<JobInfo> jobs = context.getSystemService(JobScheduler.class).getAllPendingJobs();
        assertEquals(1, jobs.size());
        JobInfo job = jobs.get(0);
        assertEquals(88123556, job.getId());
        assertEquals(1, job.getExtras().getInt("job_config_version"));
        assertEquals(TimeUnit.DAYS.toMillis(1), job.getIntervalMillis());
        assertTrue(job.isPersisted());
        assertEquals(SendMetricsEventJobService.class.getName(), job.getService().getClassName());
    }

    @Test
    public void keepsOnlyTheNewestThousandEvents() throws Exception {
        MetricsRepository repository = repository(closedEndpoint());
        SQLiteDatabase db = database();
        ContentValues old = new ContentValues();
        old.put("uuid", "old");
        old.put("metrics_event", "{}".getBytes(UTF_8));
        // Inserts 1000 old rows with ids 1 to 1000. Storing one more trims the table to the newest
        // 1000, so the ids run from 2 to 1001.
        for (int i = 0; i < 1000; i++) {
            db.insert("metrics_event_table", null, old);
        }
        store(repository, "newest");
        awaitBackground();
        try (Cursor cursor = db.rawQuery("SELECT COUNT(*), MIN(_id), MAX(_id) FROM metrics_event_table", null)) {
            cursor.moveToFirst();
            assertEquals(List.of(1000L, 2L, 1001L), List.of(cursor.getLong(0), cursor.getLong(1), cursor.getLong(2)));
        }
    }

    @Test
    public void schedulesOncePerRepositoryAndReplacesAnOlderJob() throws Exception {
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        ComponentName service = new ComponentName(context, SendMetricsEventJobService.class);
        // An older hourly job with the same id has no config version, so the first store replaces
        // it with one that has version 1 and a pending count of 1.
        scheduler.schedule(new JobInfo.Builder(88123556, service).setPeriodic(TimeUnit.HOURS.toMillis(1)).build());
        MetricsRepository repository = repository(closedEndpoint());
        store(repository, "a");
        JobInfo job = scheduler.getPendingJob(88123556);
        assertEquals(1, job.getExtras().getInt("job_config_version"));
        assertEquals(1, job.getExtras().getInt("pending_jobs_count"));
        // After cancelling, a second store on the same repository schedules nothing, while a new
        // repository schedules again, so scheduling happens once per repository.
        scheduler.cancelAll();
        store(repository, "b");
        assertTrue(scheduler.getAllPendingJobs().isEmpty());
        store(repository(closedEndpoint()), "c");
        assertNotNull(scheduler.getPendingJob(88123556));
        awaitBackground();
    }

    @Test
    public void sendsStoredEventsAndTheJobFinishesAfterSending() throws Exception {
        List<String> bodies = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // The server records each request body and answers 204 with no body.
        server.createContext("/", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        try {
            MetricsRepository repository = repository(new URL("http://localhost:" + server.getAddress().getPort() + "/"));
            store(repository, "first");
            awaitBackground();
            store(repository, "second");
            assertEquals(1, rows());
            // Starting the job sends the stored events, each request carrying a JSON array of name
            // and attributes. It then empties the table and finishes without asking to be
            // rescheduled.
            SendMetricsEventJobService job = Robolectric.setupService(SendMetricsEventJobService.class);
            assertTrue(job.onStartJob(null));
            awaitBackground();
            assertEquals(0, rows());
            assertEquals(List.of("[{\"name\":\"first\",\"attributes\":{\"screen\":\"budget\"}}]",
                    "[{\"name\":\"second\",\"attributes\":{\"screen\":\"budget\"}}]"), bodies);
            assertTrue(shadowOf(job).getIsJobFinished());
            assertFalse(shadowOf(job).getIsRescheduleNeeded());
        } finally {
            server.stop(0);
        }
        SendMetricsEventJobService stopped = Robolectric.setupService(SendMetricsEventJobService.class);
        stopped.onStopJob(null);
        // Case 4 on a service whose job was already stopped does not mark the job as finished.
        new SwitchTask(4, stopped, null).invoke();
        assertFalse(shadowOf(stopped).getIsJobFinished());
    }

    /**
     * Returns one row with a fixed device id for any query, under whatever column name the
     * projection asks for.
     */
    public static class IdProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"device-42"});
            return cursor;
        }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void queriesTheDeviceIdColumn() {
        Robolectric.setupContentProvider(IdProvider.class, "device.ids");
        Uri uri = Uri.parse("content://device.ids/id");
        // Case 6 queries the uri through DeviceIdSource, which asks for the device_id_column
        // projection.
        try (Cursor cursor = (Cursor) new SwitchTask(6, new DeviceIdSource(context, false), uri).invoke()) {
            assertTrue(cursor.moveToFirst());
            assertEquals("device_id_column", cursor.getColumnName(0));
            assertEquals("device-42", cursor.getString(0));
        }
    }

    @Test
    public void pathTaskLoggerAndMappingVariants() {
        PreferenceDataStoreSingletonDelegate settings = new PreferenceDataStoreSingletonDelegate("settings", null, null, null);
        // Case 0 resolves a preferences data store to the file datastore/<name>.preferences_pb
        // under the app's files directory.
        assertEquals(new File(context.getFilesDir(), "datastore/settings.preferences_pb"), new SwitchTask(0, context, settings).invoke());
        List<String> calls = new ArrayList<>();
        // Case 1 hands the request's runnable to the holder's executor; with Runnable::run as the
        // executor it runs inline.
        new SwitchTask(1, new TaskHolder(new TaskExecutor(Runnable::run)), new TaskRequest(() -> calls.add("ran"))).invoke();
        // The proxy records each call as the method name plus its first argument and returns
        // itself, so chained logger calls keep working.
        Logger2 logger = (Logger2) Proxy.newProxyInstance(Logger2.class.getClassLoader(), new Class<?>[]{Logger2.class},
                (proxy, method, args) -> calls.add(method.getName() + " " + args[0]) ? proxy : null);
        DatabaseHolder holder = new DatabaseHolder(context);
        // Case 5 calls withContext with the holder and returns the logger; case 8 calls withTag
        // with the component's name.
        assertSame(logger, new SwitchTask(5, logger, holder).invoke());
        new SwitchTask(8, logger, new Component("MetricsRepository")).invoke();
        assertEquals(List.of("ran", "withContext " + holder, "withTag MetricsRepository"), calls);
        // Cases 9 and 10 apply a binding: case 9 to the request, and case 10 to the response body,
        // so "abc" gives a length of 3.
        Binding url = request -> new Outcome(((Request) request).url);
        assertEquals("https://m.example/e", ((Outcome) new SwitchTask(9, url, new Request("https://m.example/e", "{}")).invoke()).value);
        Binding length = payload -> new Outcome(((String) payload).length());
        assertEquals(3, ((Outcome) new SwitchTask(10, length, new Response(200, "abc")).invoke()).value);
    }

    @Test
    public void trustManagersAreCachedPerKey() {
        Logger2 logger = new NoOpLogger();
        // Case 12 builds a trust-manager holder from the named certificate resource. A config with
        // a wrapped context but the same name and version returns the cached holder, while version
        // 0 gives a new one, so the cache key does not depend on the context instance.
        TrustManagerHolder first = (TrustManagerHolder) new SwitchTask(12, new TlsConfig(context, "metrics_certs", 1), logger).invoke();
        assertTrue(first.trustManager.getAcceptedIssuers().length > 0);
        assertSame(first, new SwitchTask(12, new TlsConfig(new ContextWrapper(context), "metrics_certs", 1), logger).invoke());
        assertNotSame(first, new SwitchTask(12, new TlsConfig(context, "metrics_certs", 0), logger).invoke());
    }
}

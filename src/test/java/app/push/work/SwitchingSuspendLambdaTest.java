/*
 * Drives SwitchingSuspendLambda, which picks its body by a case index, along with the push-token
 * delete worker under Robolectric, each run through runBlocking. The cases cover client start-up,
 * completing the worker's future, a context switch, a sync job, a refresh job and reading
 * preferences. Worker tests set the shared ClientCore.state first, because the worker chooses
 * between retrying and working from that state. Deleted tokens are recorded in a list owned by the
 * test instance.
 */
package app.push.work;

import static org.junit.Assert.*;

import android.app.Application;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;
import androidx.work.Data;
import androidx.work.ListenableWorker.Result;
import androidx.work.WorkerParameters;

import app.di.ConfigModule;

import client.ClientCore;
import client.ClientState;
import client.PushClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import jobs.SyncJob;

import kotlin.LazyKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.flow.StateFlowKt;

import logcat.LogcatLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.rustore.sdk.pushclient.internal.work.DeletePushTokenIfNoHostsWorker;
import ru.rustore.sdk.pushclient.internal.work.TokenDeleter;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SwitchingSuspendLambdaTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> deleted = new ArrayList<>();

    /**
     * Runs the given case against the receiver and returns that case's result; runBlocking
     * supplies the continuation.
     */
    private static Object run(Object receiver, int caseIndex) throws InterruptedException {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, new SwitchingSuspendLambda(receiver, null, caseIndex));
    }

    /**
     * Builds the worker with input data, a run-attempt count, and a lazy logger and deleter, so
     * the test controls what the delete does.
     */
    private DeletePushTokenIfNoHostsWorker worker(Map<String, ?> input, int attempt, TokenDeleter deleter) {
        return new DeletePushTokenIfNoHostsWorker(app, new WorkerParameters(new Data(input), attempt),
                LazyKt.lazy(() -> new LogcatLogger("test", 1)), LazyKt.lazy(() -> deleter));
    }

    private Object doWork(DeletePushTokenIfNoHostsWorker worker) throws InterruptedException {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> worker.doWork(cont));
    }

    /**
     * A deleter that records the token and completes at once.
     */
    private final TokenDeleter deletes = (token, cont) -> {
        deleted.add(token);
        return kotlin.Unit.INSTANCE;
    };

    @Test
    public void clientStartRunsItsStepsAndMarksTheClientReady() throws Exception {
        // With no config, case 3 throws after the state has moved to STARTING but before any push
        // client is created, so a failed start leaves the client in the starting state.
        ConfigModule.config = null;
        ClientCore.state = ClientState.IDLE;
        ClientCore core = new ClientCore(app);
        assertThrows(IllegalStateException.class, () -> run(core, 3));
        assertNull(core.pushClient);
        assertEquals(ClientState.STARTING, ClientCore.state);

        // Once the config module is initialised, the same start completes: it takes the module's
        // config, creates a PushClient, sets the initializer's started callback and moves the
        // state to READY.
        ConfigModule.init(app, "project-1");
        run(core, 3);
        assertSame(ConfigModule.config, core.config);
        assertTrue(core.pushClient instanceof PushClient);
        assertNotNull(core.initializer.getValue().onStarted);
        assertEquals(ClientState.READY, ClientCore.state);
    }

    @Test
    public void deleteTokenWorkerRules() throws Exception {
        Map<String, String> input = Collections.singletonMap("push_token_key", "token-1");
        // While the client is still starting, the worker asks for a retry and deletes nothing.
        ClientCore.state = ClientState.STARTING;
        assertSame(Result.retry(), doWork(worker(input, 0, deletes)));
        assertTrue(deleted.isEmpty());

        ClientCore.state = ClientState.READY;
        // At attempt 10 the worker succeeds without deleting, while attempt 9 below deletes the
        // token, so from attempt 10 on it gives up with success. A token that is not a string
        // gives failure.
        assertEquals("Success {Data {}}", doWork(worker(input, 10, deletes)).toString());
        assertSame(Result.failure(), doWork(worker(Collections.singletonMap("push_token_key", 5), 0, deletes)));
        assertTrue(deleted.isEmpty());

        assertEquals("Success {Data {}}", doWork(worker(input, 9, deletes)).toString());
        assertEquals(List.of("token-1"), deleted);
        // A deleter that returns a failure result makes the worker retry.
        TokenDeleter fails = (token, cont) -> new kotlin.Result.Failure(new IllegalStateException("offline"));
        assertSame(Result.retry(), doWork(worker(input, 0, fails)));
    }

    @Test
    public void suspendedStepsResumeWhereTheyStopped() throws Exception {
        ClientCore.state = ClientState.READY;
        // The delete suspends and fails later on another thread: the worker retries once.
        TokenDeleter later = (token, cont) -> {
            // A token already recorded returns Unit, so a repeated delete for it completes
            // immediately.
            if (deleted.contains(token)) return kotlin.Unit.INSTANCE;
            new Thread(() -> ((Continuation<Object>) cont).resumeWith(
                    new kotlin.Result.Failure(new IllegalStateException("offline")))).start();
            deleted.add(token);
            return IntrinsicsKt.getCOROUTINE_SUSPENDED();
        };
        assertSame(Result.retry(), doWork(worker(Collections.singletonMap("push_token_key", "t"), 0, later)));
        assertEquals(List.of("t"), deleted);
        // Case 1 completes the worker's future with the resumed outcome; the work runs once.
        DeletePushTokenIfNoHostsWorker suspending = worker(Collections.singletonMap("push_token_key", "u"), 0, later);
        run(suspending, 1);
        // The future holds retry, taken from the failure resumed on the other thread, and u was
        // deleted only once.
        assertSame(Result.retry(), suspending.future.get());
        assertEquals(List.of("t", "u"), deleted);

        // Case 0 switches to the runner's context and returns its body's value.
        List<String> threads = new ArrayList<>();
        // The body records its thread name so the test can check that it ran on an IO thread and
        // not on the calling thread.
        ScopedRunner runner = new ScopedRunner(Dispatchers.getIO(), () -> {
            threads.add(Thread.currentThread().getName());
            return "done";
        });
        assertEquals("done", run(runner, 0));
        assertEquals(1, threads.size());
        assertNotEquals(Thread.currentThread().getName(), threads.get(0));
    }

    @Test
    public void workerFutureSyncRefreshAndPreferences() throws Exception {
        ClientCore.state = ClientState.READY;
        DeletePushTokenIfNoHostsWorker worker = worker(Collections.emptyMap(), 0, deletes);
        // With no token in the input, case 1 completes the future with failure.
        run(worker, 1);
        assertSame(Result.failure(), worker.future.get());

        SyncJob job = new SyncJob(null);
        // Case 4 prepares the sync job and then runs it exactly once.
        run(job, 4);
        assertTrue(job.prepared);
        assertEquals(1, job.runs);

        int[] refreshed = {0};
        // Case 5 calls the refresh callback once.
        run(new refresh.RefreshJob(() -> refreshed[0]++), 5);
        assertEquals(1, refreshed[0]);

        // Case 7 returns the preference map from the store's flow, or an empty map when the flow
        // emits nothing.
        DataStore<Preferences> store = () -> StateFlowKt.MutableStateFlow(new Preferences(Map.of("theme", "dark")));
        assertEquals(Map.of("theme", "dark"), run(new storage.PreferencesSource(store), 7));
        assertEquals(Collections.emptyMap(), run(new storage.PreferencesSource(() -> kotlinx.coroutines.flow.FlowKt.emptyFlow()), 7));
    }
}

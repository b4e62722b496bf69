package client;

import android.app.Application;

import app.di.ConfigModule;
import app.di.SdkGlobals;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

/**
 * The SDK client's start-up: prepare, load the config, build the push client, then initialize,
 * which marks the client ready (SwitchingSuspendLambda case 3 runs these steps in order).
 */
public final class ClientCore {
    public static volatile ClientState state = ClientState.IDLE;

    public final Application application;
    public final Lazy<ScopeOwner> scopeOwner = LazyKt.lazy(ScopeOwner::new);
    public final Lazy<ConfigLoader> configLoader = LazyKt.lazy(() -> new ConfigLoader(this));
    public final Lazy<StartupTask> startupTask = LazyKt.lazy(() -> new StartupTask(this));
    public final Lazy<Initializer> initializer = LazyKt.lazy(Initializer::new);
    public volatile SdkConfig config;
    public volatile Object pushClient;

    public ClientCore(Application application) {
        this.application = application;
    }

    public static Object prepare(ClientCore core, Continuation<?> continuation) {
        state = ClientState.STARTING;
        return Unit.INSTANCE;
    }

    /** The scope the client's background work runs in. */
    public static final class ScopeOwner {
        public final CoroutineScope scope =
                CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(SupervisorKt.SupervisorJob(null)));
    }

    public static final class ConfigLoader {
        private final ClientCore core;

        ConfigLoader(ClientCore core) {
            this.core = core;
        }

        public Object load(Continuation<?> continuation) {
            core.config = ConfigModule.getConfig();
            return Unit.INSTANCE;
        }
    }

    public static final class StartupTask {
        private final ClientCore core;

        StartupTask(ClientCore core) {
            this.core = core;
        }

        /** Builds the push client from the SDK's services. */
        public Object execute(Continuation<?> continuation) {
            core.pushClient = SdkGlobals.pushClient.getValue();
            return Unit.INSTANCE;
        }
    }

    public static final class Initializer {
        public volatile Function2 onStarted;

        /** Keeps the block to run once started and reports the client ready. */
        public Object initialize(Application application, Runnable callback, Function2 block,
                Continuation<?> continuation) {
            onStarted = block;
            callback.run();
            return Unit.INSTANCE;
        }
    }
}

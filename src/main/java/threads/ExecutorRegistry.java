package threads;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import kotlin.Lazy;
import kotlin.LazyKt;

/** The metrics SDK's executors: primary runs on the main thread, background on its own thread. */
public final class ExecutorRegistry {
    public static final Lazy<Executor> primary = LazyKt.lazy(() -> {
        Handler handler = new Handler(Looper.getMainLooper());
        return (Executor) handler::post;
    });
    public static final Lazy<BackgroundExecutor> background = LazyKt.lazy(BackgroundExecutor::new);

    private ExecutorRegistry() {
    }
}

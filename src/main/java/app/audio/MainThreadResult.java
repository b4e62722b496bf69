package app.audio;

import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.MethodChannel;

/** A result whose replies reach the wrapped result b on the main thread (errors via CompositeTask kind 1). */
public final class MainThreadResult implements MethodChannel.Result {

    public final MethodChannel.Result b;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public MainThreadResult(MethodChannel.Result b) {
        this.b = b;
    }

    @Override
    public void success(Object result) {
        handler.post(() -> b.success(result));
    }

    @Override
    public void error(String code, String message, Object details) {
        handler.post(new CompositeTask(this, code, message, details, 1));
    }

    @Override
    public void notImplemented() {
        handler.post(b::notImplemented);
    }
}

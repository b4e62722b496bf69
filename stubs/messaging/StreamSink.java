// Stand-in for the Flutter engine's event sink (not served): ended once closed; handler is its stream handler.
package messaging;

import java.util.concurrent.atomic.AtomicBoolean;

import common.Holder;

public final class StreamSink {
    public final AtomicBoolean ended = new AtomicBoolean();
    public final Holder handler;

    public StreamSink(Holder handler) {
        this.handler = handler;
    }
}

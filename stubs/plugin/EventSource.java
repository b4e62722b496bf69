// Stand-in for a Flutter plugin's event stream handler (the engine is not served): sink is the open sink, or null.
package plugin;

import messaging.StreamSink;

public final class EventSource {
    public StreamSink sink;
}

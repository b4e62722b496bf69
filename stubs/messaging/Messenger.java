// Stand-in for the Flutter engine's binary messenger (not served): sends an encoded message on a channel.
package messaging;

import java.nio.ByteBuffer;

public interface Messenger {
    void send(String channel, ByteBuffer message);
}

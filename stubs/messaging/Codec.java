// Stand-in for the Flutter engine's method codec (not served): encodes a success envelope.
package messaging;

import java.nio.ByteBuffer;

public interface Codec {
    ByteBuffer encodeSuccess(Object result);
}

/*
 * Stand-in for the Flutter engine's binary messenger (the engine is not served): routes method
 * calls by channel name, from the Dart side to the channel's handler and from the app to the
 * Dart side.
 */
package bridge;

import java.util.HashMap;
import java.util.Map;

import channel.MethodResult;

public final class Messenger {
  /** The Dart side's receiver of calls the app makes. */
  public interface DartSide {
    void onCall(String channel, r2.u_2 call, MethodResult result);
  }

  public final Map<String, FirebaseClient> channels = new HashMap<>();
  public DartSide dart;

  /** A call from the Dart side; like the engine, an uncaught exception becomes an error reply. */
  public void send(String channel, r2.u_2 call, MethodResult result) {
    FirebaseClient client = channels.get(channel);
    if (client == null || client.handler == null) {
      result.notImplemented();
      return;
    }
    try {
      client.handler.b(call, result);
    } catch (RuntimeException e) {
      result.error("error", e.getMessage(), null);
    }
  }

  void toDart(String channel, r2.u_2 call, MethodResult result) {
    if (dart != null) {
      dart.onCall(channel, call, result);
    } else if (result != null) {
      result.notImplemented();
    }
  }
}

/*
 * Stand-in for the Flutter engine's binary messenger (the engine is not served): routes method
 * calls by channel name, from the Dart side to the channel's handler and from the app to the
 * Dart side.
 */
package bridge;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public final class Messenger {
  /** The Dart side's receiver of calls the app makes. */
  public interface DartSide {
    void onCall(String channel, MethodCall call, MethodChannel.Result result);
  }

  public final Map<String, MethodChannel> channels = new HashMap<>();
  public DartSide dart;

  /** A call from the Dart side; like the engine, an uncaught exception becomes an error reply. */
  public void send(String channel, MethodCall call, MethodChannel.Result result) {
    MethodChannel client = channels.get(channel);
    if (client == null || client.handler == null) {
      result.notImplemented();
      return;
    }
    try {
      client.handler.onMethodCall(call, result);
    } catch (RuntimeException e) {
      result.error("error", e.getMessage(), null);
    }
  }

  public void toDart(String channel, MethodCall call, MethodChannel.Result result) {
    if (dart != null) {
      dart.onCall(channel, call, result);
    } else if (result != null) {
      result.notImplemented();
    }
  }
}

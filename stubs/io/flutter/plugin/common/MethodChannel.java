/*
 * Stand-in for the Flutter engine's method channel (the engine is not served): a named channel
 * on the engine's messenger, with its call handler and result types.
 */
package io.flutter.plugin.common;

import bridge.Messenger;

public final class MethodChannel {
  /** Handles calls from the Dart side. */
  public interface MethodCallHandler {
    void onMethodCall(MethodCall call, Result result);
  }

  /** The reply to a method call. */
  public interface Result {
    void success(Object result);

    void error(String code, String message, Object details);

    void notImplemented();
  }

  public final Messenger messenger;
  public final String name;
  public MethodCallHandler handler;

  public MethodChannel(Messenger messenger, String name) {
    this.messenger = messenger;
    this.name = name;
    messenger.channels.put(name, this);
  }

  /** Sets the handler of calls from the Dart side; null detaches it. */
  public void setMethodCallHandler(MethodCallHandler handler) {
    this.handler = handler;
  }

  /** Calls a method on the Dart side; result may be null. */
  public void invokeMethod(String method, Object arguments, Result result) {
    messenger.toDart(name, new MethodCall(method, arguments), result);
  }
}

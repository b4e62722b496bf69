/*
 * Stand-in for the Flutter engine's method channel (the engine is not served): a named channel
 * on the engine's messenger.
 */
package bridge;

import channel.MethodResult;

public final class FirebaseClient {
  public final Messenger messenger;
  public final String name;
  public w6.j_2 handler;

  public FirebaseClient(Messenger messenger, String name) {
    this.messenger = messenger;
    this.name = name;
    messenger.channels.put(name, this);
  }

  /** Sets the handler of calls from the Dart side; null detaches it. */
  public void setCallback(w6.j_2 handler) {
    this.handler = handler;
  }

  /** Calls a method on the Dart side; result may be null. */
  public void invokeMethod(String method, Object arguments, MethodResult result) {
    messenger.toDart(name, new r2.u_2(method, arguments), result);
  }
}

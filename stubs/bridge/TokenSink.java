/* Stand-in for the Flutter engine's event sink (the engine is not served): takes one string for the Dart side. */
package bridge;

public interface TokenSink {
  void send(String value);
}

/* Stand-in for the Flutter engine's method call (the engine is not served): method f, arguments g. */
package r2;

public final class u_2 {
  public final String f;
  public final Object g;

  public u_2(String method, Object arguments) {
    f = method;
    g = arguments;
  }
}

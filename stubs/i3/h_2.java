/* Stand-in for the gms TaskCompletionSource (Play services tasks are not served): the task its producer completes. */
package i3;

public final class h_2 {
  public final o a = new o();
}

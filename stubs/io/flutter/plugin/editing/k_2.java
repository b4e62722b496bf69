/* Stand-in for the Flutter engine's caller info (the engine is not served): a caller's uid and pid. */
package io.flutter.plugin.editing;

public final class k_2 {
  public final int uid;
  public final int pid;

  public k_2(int uid, int pid, int kind) {
    this.uid = uid;
    this.pid = pid;
  }
}

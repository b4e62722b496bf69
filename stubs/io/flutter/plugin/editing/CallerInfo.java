/* Stand-in for the Flutter engine's caller info (the engine is not served): a caller's uid and pid. */
package io.flutter.plugin.editing;

public final class CallerInfo {
  public final int uid;
  public final int pid;

  public CallerInfo(int uid, int pid) {
    this.uid = uid;
    this.pid = pid;
  }
}

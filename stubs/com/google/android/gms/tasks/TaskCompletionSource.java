/* Stand-in for the gms TaskCompletionSource (Play services tasks are not served): the task its producer completes. */
package com.google.android.gms.tasks;

public final class TaskCompletionSource {
  public final Task task = new Task();
}

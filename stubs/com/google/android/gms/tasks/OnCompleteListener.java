/* Stand-in for the gms tasks' completion listener (Play services tasks are not served). */
package com.google.android.gms.tasks;

public interface OnCompleteListener {
  void onComplete(Task task);
}

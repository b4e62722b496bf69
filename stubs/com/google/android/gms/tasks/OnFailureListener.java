/* Stand-in for the gms tasks' failure listener (Play services tasks are not served). */
package com.google.android.gms.tasks;

public interface OnFailureListener {
  void onFailure(Exception exception);
}

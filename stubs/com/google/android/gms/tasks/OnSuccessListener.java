/* Stand-in for the gms tasks' success listener (Play services tasks are not served). */
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
  void onSuccess(T result);
}

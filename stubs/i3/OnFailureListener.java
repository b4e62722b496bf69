/* Stand-in for the gms tasks' failure listener (Play services tasks are not served). */
package i3;

public interface OnFailureListener {
  void onFailure(Exception exception);
}

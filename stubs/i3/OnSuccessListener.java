/* Stand-in for the gms tasks' success listener (Play services tasks are not served). */
package i3;

public interface OnSuccessListener<T> {
  void onSuccess(T result);
}

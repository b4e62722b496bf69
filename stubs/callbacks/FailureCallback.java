/* Stand-in for the RuStore Task's failure listener (the client is not served). */
package callbacks;

public interface FailureCallback {
  void onFailure(Throwable error);
}

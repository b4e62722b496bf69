/* Stand-in for the RuStore Task's success listener (the client is not served). */
package callbacks;

public interface ResultCallback {
  void onResult(Object result);
}

/* Stand-in for the gms tasks' completion listener (Play services tasks are not served). */
package tasks;

public interface CompletionListener {
  void onComplete(i3.o task);
}

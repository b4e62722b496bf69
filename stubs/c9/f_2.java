/* Stand-in for the RuStore Task's completer (the client is not served). */
package c9;

public final class f_2 {
  public final i_2 task;

  public f_2(i_2 task) {
    this.task = task;
  }

  public void success(Object result) {
    task.finish(result, null);
  }

  public void failure(Throwable error) {
    task.finish(null, error);
  }
}

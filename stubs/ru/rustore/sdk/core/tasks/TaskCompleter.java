/* Stand-in for the RuStore Task's completer (the client is not served). */
package ru.rustore.sdk.core.tasks;

public final class TaskCompleter {
  public final Task task;

  public TaskCompleter(Task task) {
    this.task = task;
  }

  public void success(Object result) {
    task.finish(result, null);
  }

  public void failure(Throwable error) {
    task.finish(null, error);
  }
}

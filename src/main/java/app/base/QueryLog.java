package app.base;

/** Where an operation's warnings and info go. */
public interface QueryLog {
  void logWarning(Object message, String severity);

  void logInfo(Object message);
}

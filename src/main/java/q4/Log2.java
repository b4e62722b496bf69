package q4;

public interface Log2 {
  void logWarning(Object message, String severity);

  void logInfo(Object message);
}

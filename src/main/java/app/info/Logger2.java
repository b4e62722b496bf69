/*
 * Logging contract with four levels and methods that derive tagged or context-bound loggers.
 */
package app.info;

public interface Logger2 {
  void debug(String str);

  void error(Throwable th, String str);

  void info(String str);

  void warn(Throwable th, String str);

  Logger2 withContext(Object obj);

  Logger2 withTag(String str);
}

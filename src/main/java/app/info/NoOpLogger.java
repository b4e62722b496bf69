/*
 * Logger2 that discards every message; withContext and withTag return this same instance, so
 * derived loggers are silent too.
 */
package app.info;

public final class NoOpLogger implements Logger2 {
  @Override
  public final void error(Throwable th, String str) {
  }

  @Override
  public final void info(String str) {
  }

  @Override
  public final void warn(Throwable th, String str) {
  }

  @Override
  public final void debug(String str) {
  }

  @Override
  public final Logger2 withContext(Object obj) {
    return this;
  }

  @Override
  public final Logger2 withTag(String str) {
    // A null tag is still rejected with NullPointerException.
    str.getClass();
    return this;
  }
}

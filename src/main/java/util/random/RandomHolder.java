/*
 * Holds the process-wide random state: one shared guard and one RandomSource chosen at class load.
 * API 34 and above get SecureRandomSource; older releases get ThreadLocalRandomSource.
 */
package util.random;

import util.random.platform.SecureRandomSource;

public abstract class RandomHolder {
  public static final SerializableRandomGuard guard;
  public static final RandomSource source;

  static {
    guard = new SerializableRandomGuard();
    Integer SDK_INT = android.os.Build.VERSION.SDK_INT;
    source = (SDK_INT == null || SDK_INT.intValue() >= 34) ? new SecureRandomSource() : new ThreadLocalRandomSource();
  }

  public RandomHolder() {
  }

  public RandomHolder(int i) {
  }
}

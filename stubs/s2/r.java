/* Stand-in for the gms Preconditions (Play services base is not served). */
package s2;

import android.text.TextUtils;

public final class r {
  /** checkNotEmpty. */
  public static String d(String value, Object message) {
    if (TextUtils.isEmpty(value)) {
      throw new IllegalArgumentException(String.valueOf(message));
    }
    return value;
  }
}

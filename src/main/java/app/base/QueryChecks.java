package app.base;

import android.util.Log;

/** QueryBase's checks: a null fails with its message, invalid input is logged. */
public final class QueryChecks {
  private QueryChecks() {
  }

  public static void reportNull(String message) {
    throw new NullPointerException(message);
  }

  public static void reportInvalid(String message) {
    Log.w("QueryChecks", message);
  }
}

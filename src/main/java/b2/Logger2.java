package b2;

import android.util.Log;

public final class Logger2 {
  private Logger2() {
  }

  public static void reportNull(String message) {
    throw new NullPointerException(message);
  }

  public static void reportInvalid(String message) {
    Log.w("Logger2", message);
  }
}

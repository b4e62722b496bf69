package checks;

import android.util.Log;

/** Check helpers: error fails like Kotlin's error()/check(), warn only logs. */
public final class Checks {

    public static void error(String message) {
        throw new IllegalStateException(message);
    }

    public static void warn(String message) {
        Log.w("Checks", message);
    }
}

package checks;

import android.util.Log;

import client.ClientState;

/** Check helpers: error fails like Kotlin's error()/check(), warn only logs. */
public final class Checks {

    public static void error(String message) {
        throw new IllegalStateException(message);
    }

    /** Whether the SDK client has finished starting. */
    public static boolean isReady(ClientState state) {
        return state == ClientState.READY;
    }

    public static void warn(String message) {
        Log.w("Checks", message);
    }
}

package prefs;

import android.content.Context;

/** Preferences of a context; holds what the SDK hands it. */
public final class ContextPreferences {
    public ContextPreferences(Context context, boolean deviceProtected) {
    }
}

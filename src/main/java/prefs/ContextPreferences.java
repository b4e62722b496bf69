package prefs;

import android.content.Context;

/** Preferences of a context; holds what the SDK hands it. */
public final class ContextPreferences {
    public final Context context;

    public ContextPreferences(Context context, boolean deviceProtected) {
        this.context = context;
    }
}

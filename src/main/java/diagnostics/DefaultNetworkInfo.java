package diagnostics;

import prefs.ContextPreferences;

/** NetworkInfo over the context preferences. */
public final class DefaultNetworkInfo implements NetworkInfo {
    public final ContextPreferences preferences;

    public DefaultNetworkInfo(ContextPreferences preferences) {
        this.preferences = preferences;
    }
}

package diagnostics;

import prefs.ContextPreferences;

/** NetworkInfo over the context preferences. */
public final class DefaultNetworkInfo implements NetworkInfo {
    public DefaultNetworkInfo(ContextPreferences preferences) {
    }
}

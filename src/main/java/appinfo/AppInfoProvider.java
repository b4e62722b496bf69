package appinfo;

import android.content.Context;

/** Provides app info for the context; holds what the SDK hands it. */
public final class AppInfoProvider {
    public AppInfoProvider(Context context) {
    }
}

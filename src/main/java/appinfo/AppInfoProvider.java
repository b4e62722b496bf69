package appinfo;

import android.content.Context;

/** Provides app info for the context; holds what the SDK hands it. */
public final class AppInfoProvider {
    public final Context context;

    public AppInfoProvider(Context context) {
        this.context = context;
    }
}

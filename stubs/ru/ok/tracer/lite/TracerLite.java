// Stand-in for the OK Tracer lite SDK's tracer (not served): holds the context and the app name it is given.
package ru.ok.tracer.lite;

import android.content.Context;

public final class TracerLite {
    public final Context context;
    public final String appName;

    public TracerLite(Context context, String appName) {
        this.context = context;
        this.appName = appName;
    }
}

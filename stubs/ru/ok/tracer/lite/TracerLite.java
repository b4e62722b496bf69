// Stand-in for the OK Tracer lite SDK's tracer (not served): made from the context and the app name.
package ru.ok.tracer.lite;

import android.content.Context;

public final class TracerLite {
    public TracerLite(Context context, String appName) {
    }
}

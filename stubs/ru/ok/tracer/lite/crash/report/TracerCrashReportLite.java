// Stand-in for the OK Tracer lite crash reporter (not served): b(...) writes the report to logcat.
package ru.ok.tracer.lite.crash.report;

import android.util.Log;

import ru.ok.tracer.lite.TracerLite;

public final class TracerCrashReportLite {
    public static int a_3;

    public TracerCrashReportLite(TracerLite tracer) {
    }

    /** Reports a non-fatal error with its message and tag. */
    public static void b(TracerCrashReportLite report, String message, Throwable error, String tag) {
        Log.e(tag != null ? tag : "TracerCrashReportLite", String.valueOf(message), error);
    }
}

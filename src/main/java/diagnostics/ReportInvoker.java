package diagnostics;

import java.lang.reflect.Method;
import support.Callback;

/** Calls the crash reporter's report method found by reflection. */
public final class ReportInvoker {
    public final Callback callback;
    public final Method method;
    public final Object crashReport;

    public ReportInvoker(Callback callback, Method method, Object crashReport) {
        this.callback = callback;
        this.method = method;
        this.crashReport = crashReport;
    }
}

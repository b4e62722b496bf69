package diagnostics;

import java.lang.reflect.Method;
import support.Callback;

/** Calls the crash reporter's report method found by reflection. */
public final class ReportInvoker {
    public ReportInvoker(Callback callback, Method method, Object crashReport) {
    }
}

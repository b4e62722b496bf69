package diagnostics;

/** Crash reporter backed by the tracer library. */
public final class CrashReporter {
    public CrashReporter(ReportInvoker invoker, DeviceInfo deviceInfo) {
    }
}

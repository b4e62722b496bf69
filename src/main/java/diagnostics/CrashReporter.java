package diagnostics;

/** Crash reporter backed by the tracer library. */
public final class CrashReporter {
    public final ReportInvoker invoker;
    public final DeviceInfo deviceInfo;

    public CrashReporter(ReportInvoker invoker, DeviceInfo deviceInfo) {
        this.invoker = invoker;
        this.deviceInfo = deviceInfo;
    }
}

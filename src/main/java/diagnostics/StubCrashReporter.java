package diagnostics;

/** Crash reporter used when the tracer library is missing; reports nothing. */
public final class StubCrashReporter {
    public StubCrashReporter(int kind) {
    }
}

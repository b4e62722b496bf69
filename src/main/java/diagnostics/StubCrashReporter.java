package diagnostics;

/** Crash reporter used when the tracer library is missing; reports nothing. */
public final class StubCrashReporter {
    public final int kind;

    public StubCrashReporter(int kind) {
        this.kind = kind;
    }
}

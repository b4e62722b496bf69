package support;

/** An SDK callback; kind picks its role (4: crash report, 28: client info). */
public final class Callback {
    public Callback(int kind) {
    }
}

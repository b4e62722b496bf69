package chain;

/** A link of the SDK callback chain; kind picks its role, target is the link it wraps. */
public final class ChainedCallback {
    public ChainedCallback(int kind, Object target) {
    }
}

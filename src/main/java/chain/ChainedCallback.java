package chain;

/** A link of the SDK callback chain; kind picks its role, target is the link it wraps. */
public final class ChainedCallback {
    public final int kind;
    public final Object target;

    public ChainedCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}

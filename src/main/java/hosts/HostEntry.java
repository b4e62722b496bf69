package hosts;

/** A push host from the hosts list: its package, public key and whether it is the arbiter. */
public final class HostEntry {
    public final String packageName;
    public final String pubKey;
    public final boolean isArbiter;

    public HostEntry(String packageName, String pubKey, boolean isArbiter) {
        this.packageName = packageName;
        this.pubKey = pubKey;
        this.isArbiter = isArbiter;
    }
}

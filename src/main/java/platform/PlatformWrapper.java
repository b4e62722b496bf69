package platform;

/** Wraps a platform object (3: the Application, 4: the PackageManager). */
public final class PlatformWrapper {
    public final int kind;
    public final Object target;

    public PlatformWrapper(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}

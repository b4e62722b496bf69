package platform;

/** Wraps a platform object (3: the Application, 4: the PackageManager). */
public final class PlatformWrapper {
    public PlatformWrapper(int kind, Object target) {
    }
}

package common;

/** The SDK's fail helper: throws as Kotlin's error() does. */
public final class Logger2 {
    public static void fail(String message) {
        throw new IllegalStateException(message);
    }
}

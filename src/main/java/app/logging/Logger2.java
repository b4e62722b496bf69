package app.logging;

/**
 * Failed checks: like Kotlin's check() and error(), the message is thrown as an IllegalStateException.
 */
public final class Logger2 {
    public static void warn(String message) {
        throw new IllegalStateException(message);
    }
}

package errors;

/** The SDK's fail helper: throws as Kotlin's error() does. */
public final class Errors {
    public static void fail(String message) {
        throw new IllegalStateException(message);
    }
}

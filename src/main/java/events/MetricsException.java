package events;

/** A metrics event could not be stored. */
public final class MetricsException extends RuntimeException {
    public MetricsException(String message, Throwable cause) {
        super(message, cause);
    }
}

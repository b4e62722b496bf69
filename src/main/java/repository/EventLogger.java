package repository;

/** Listener the SDK registers with its module logger. */
public final class EventLogger {
}

package app.connection;

/** Told when a client connects. */
public interface ConnectionListener {
}

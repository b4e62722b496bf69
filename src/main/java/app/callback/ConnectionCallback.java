package app.callback;

import app.connection.ConnectionListener;
import app.connection.FailureListener;

/** A listener for both a client's connection and its failure. */
public interface ConnectionCallback extends ConnectionListener, FailureListener {
}

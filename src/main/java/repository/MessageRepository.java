/*
 * Repository of received messages built from a Callback; it keeps no fields.
 */
package repository;

import support.Callback;

/** Received messages. */
public final class MessageRepository {
    public MessageRepository(Callback callback) {
    }
}

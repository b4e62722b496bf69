package repository;

import support.Callback;

/** Received messages. */
public final class MessageRepository {
    public final Callback callback;

    public MessageRepository(Callback callback) {
        this.callback = callback;
    }
}

package messaging;

import repository.MessageRepository;

/** Observes incoming messages of a MessageRepository. */
public final class MessageObserver {
    public MessageObserver(MessageRepository repository) {
    }
}

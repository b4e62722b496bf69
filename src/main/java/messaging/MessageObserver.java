package messaging;

import repository.MessageRepository;

/** Observes incoming messages of a MessageRepository. */
public final class MessageObserver {
    public final MessageRepository repository;

    public MessageObserver(MessageRepository repository) {
        this.repository = repository;
    }
}

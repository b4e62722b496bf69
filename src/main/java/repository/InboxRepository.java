package repository;

import source.InboxStore;

/** Inbox messages. */
public final class InboxRepository {
    public final InboxStore store;

    public InboxRepository(InboxStore store) {
        this.store = store;
    }
}

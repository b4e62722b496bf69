/*
 * Repository of inbox messages built over an InboxStore; it keeps no fields.
 */
package repository;

import source.InboxStore;

/** Inbox messages. */
public final class InboxRepository {
    public InboxRepository(InboxStore store) {
    }
}

package source;

import androidx.datastore.core.DataStore;

/** Inbox in a preferences DataStore. */
public final class InboxStore {
    public InboxStore(DataStore store) {
    }
}

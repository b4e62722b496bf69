package source;

import androidx.datastore.core.DataStore;

/** Inbox in a preferences DataStore. */
public final class InboxStore {
    public final DataStore store;

    public InboxStore(DataStore store) {
        this.store = store;
    }
}

package source;

import androidx.datastore.core.DataStore;

/** Client info in two preferences DataStores. */
public final class ClientInfoStore {
    public ClientInfoStore(DataStore primary, DataStore secondary) {
    }
}

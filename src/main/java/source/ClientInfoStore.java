package source;

import androidx.datastore.core.DataStore;

/** Client info in two preferences DataStores. */
public final class ClientInfoStore {
    public final DataStore primary;
    public final DataStore secondary;

    public ClientInfoStore(DataStore primary, DataStore secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }
}

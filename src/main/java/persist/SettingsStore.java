package persist;

import androidx.datastore.core.DataStore;

/** Settings kept in a preferences DataStore. */
public final class SettingsStore {
    public final DataStore store;

    public SettingsStore(DataStore store) {
        this.store = store;
    }
}

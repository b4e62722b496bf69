package persist;

import androidx.datastore.core.DataStore;

/** Settings kept in a preferences DataStore. */
public final class SettingsStore {
    public SettingsStore(DataStore store) {
    }
}

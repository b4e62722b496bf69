package storage;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

/** Reads the values of a preferences DataStore. */
public final class PreferencesSource {
    public final DataStore<Preferences> store;

    public PreferencesSource(DataStore<Preferences> store) {
        this.store = store;
    }
}

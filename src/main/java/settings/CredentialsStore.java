/*
 * Pairs two preferences DataStores, primary and secondary, held in public final fields set once by
 * the constructor.
 */
package settings;

import androidx.datastore.core.DataStore;

/** Credentials in two preferences DataStores. */
public final class CredentialsStore {
    public final DataStore primary;
    public final DataStore secondary;

    public CredentialsStore(DataStore primary, DataStore secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }
}

package state;

import androidx.datastore.core.DataStore;

/** Token state in a preferences DataStore. */
public final class TokenState {
    public final DataStore store;

    public TokenState(DataStore store) {
        this.store = store;
    }
}

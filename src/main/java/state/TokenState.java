package state;

import androidx.datastore.core.DataStore;

/** Token state in a preferences DataStore. */
public final class TokenState {
    public TokenState(DataStore store) {
    }
}

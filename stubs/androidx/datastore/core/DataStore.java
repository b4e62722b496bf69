// Stand-in for androidx.datastore's DataStore (served only with AAR parts): the stored value as a flow.
package androidx.datastore.core;

import kotlinx.coroutines.flow.Flow;

public interface DataStore<T> {
    Flow<T> getData();
}

// Stand-in for androidx.datastore's preferences delegate (AAR-only): holds the store's name and settings.
package app.scheduling;

import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.CoroutineScope;

public final class PreferenceStore {
    public final String name;
    public final Object corruptionHandler;
    public final Function1<Object, ?> produceMigrations;
    public final CoroutineScope scope;

    public PreferenceStore(String name, Object corruptionHandler, Function1<Object, ?> produceMigrations, CoroutineScope scope) {
        this.name = name;
        this.corruptionHandler = corruptionHandler;
        this.produceMigrations = produceMigrations;
        this.scope = scope;
    }
}

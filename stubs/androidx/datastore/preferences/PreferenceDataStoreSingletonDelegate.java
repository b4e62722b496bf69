// Stand-in for androidx.datastore's preferencesDataStore delegate (AAR-only): one in-memory store per name.
package androidx.datastore.preferences;

import android.content.Context;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import java.util.Collections;

import kotlin.jvm.functions.Function1;
import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

public final class PreferenceDataStoreSingletonDelegate implements ReadOnlyProperty<Context, DataStore<Preferences>> {
    public final String name;
    public final Function1 produceMigrations;
    private DataStore<Preferences> instance;

    public PreferenceDataStoreSingletonDelegate(String name, Object corruptionHandler, Function1 produceMigrations,
            CoroutineScope scope) {
        this.name = name;
        this.produceMigrations = produceMigrations;
    }

    @Override
    public synchronized DataStore<Preferences> getValue(Context thisRef, KProperty<?> property) {
        // Each store starts from and keeps an empty in-memory Preferences, unlike androidx, which
        // reads and writes a file; the corruption handler, scope and migrations are never used.
        if (instance == null) {
            MutableStateFlow<Preferences> data = StateFlowKt.MutableStateFlow(new Preferences(Collections.emptyMap()));
            instance = new DataStore<Preferences>() {
                @Override
                public Flow<Preferences> getData() {
                    return data;
                }
            };
        }
        return instance;
    }
}

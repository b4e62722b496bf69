/*
 * Declares one preferences DataStore delegate per store name as static fields. Read with a
 * Context, each delegate yields the DataStore for its name. The properties array describes the
 * same fields by position, pairing each field name with its getter signature. That array has null
 * slots, so its readers must index it by exact position.
 */
package app.di;

import android.content.Context;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.PreferenceDataStoreSingletonDelegate;
import androidx.datastore.preferences.core.Preferences;

import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;

/**
 * The SDK's preferences stores, one per name; properties holds the delegated property of each
 * (indices 3 and 6 belong to stores not in this tree).
 */
public final class DataStores {
    public static final DataStores INSTANCE = new DataStores();
    public static final ReadOnlyProperty<Context, DataStore<Preferences>> tokenStateStore = store("token_state");
    public static final ReadOnlyProperty<Context, DataStore<Preferences>> settingsStore = store("settings");
    public static final ReadOnlyProperty<Context, DataStore<Preferences>> inboxStore = store("inbox");
    public static final ReadOnlyProperty<Context, DataStore<Preferences>> credentialsPrimary = store("credentials");
    public static final ReadOnlyProperty<Context, DataStore<Preferences>> credentialsSecondary = store("credentials_secondary");
    public static final ReadOnlyProperty<Context, DataStore<Preferences>> clientInfoPrimary = store("client_info");
    public static final ReadOnlyProperty<Context, DataStore<Preferences>> clientInfoSecondary = store("client_info_secondary");
    /**
     * Slots 3 and 6 are null, so clientInfoPrimary sits at index 7, not 5, and credentialsPrimary
     * sits at 4.
     */
    public static final KProperty[] properties = {
        property("tokenStateStore"), property("settingsStore"), property("inboxStore"), null,
        property("credentialsPrimary"), property("credentialsSecondary"), null,
        property("clientInfoPrimary"), property("clientInfoSecondary")
    };

    private static ReadOnlyProperty<Context, DataStore<Preferences>> store(String name) {
        // The name picks the preferences file. The three nulls leave the corruption handler,
        // migrations and scope to the delegate's defaults.
        return new PreferenceDataStoreSingletonDelegate(name, null, null, null);
    }

    private static KProperty property(String name) {
        // Builds the getter name from the field name; for example, "settingsStore" becomes
        // "getSettingsStore". The descriptor it is paired with takes a Context and returns a
        // DataStore.
        String getter = "get" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        return new PropertyReference1Impl(DataStores.class, name,
                getter + "(Landroid/content/Context;)Landroidx/datastore/core/DataStore;", 0);
    }
}

/*
 * Immutable holder that groups a device id store, a preferences snapshot, a logger and a coroutine
 * scope so they can be passed together. The constructor calls getClass on each argument, so a null
 * throws NullPointerException before any field is set.
 */
package app.push.work;

import androidx.datastore.preferences.core.Preferences;

import app.info.Logger2;

import kotlinx.coroutines.CoroutineScope;

public final class IdentityComponents {

    public final DeviceIdStore deviceIdStore;

    public final Preferences preferences;

    public final Logger2 settings;

    public final CoroutineScope scope;

    public IdentityComponents(DeviceIdStore deviceIdStore, Preferences preferences, Logger2 settings, CoroutineScope scope) {
        deviceIdStore.getClass();
        preferences.getClass();
        settings.getClass();
        scope.getClass();
        this.deviceIdStore = deviceIdStore;
        this.preferences = preferences;
        this.settings = settings;
        this.scope = scope;
    }
}

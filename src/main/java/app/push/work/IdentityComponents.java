package app.push.work;

import info.Logger2;

import prefs.Preferences;

import y7.w_2;

public final class IdentityComponents {

    public final DeviceIdStore deviceIdStore;

    public final Preferences preferences;

    public final Logger2 settings;

    public final w_2 scope;

    /**
     * Each getClass() call throws NullPointerException on a null argument before any field is
     * assigned, so no half-built instance exists.
     */
    public IdentityComponents(DeviceIdStore deviceIdStore, Preferences preferences, Logger2 settings, d8.d_2 scope) {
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

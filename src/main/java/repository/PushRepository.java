/*
 * Push token registration built from an endpoint value, a callback, context preferences,
 * installation info and the remote API; no argument is stored.
 */
package repository;

import install.InstallationInfo;
import prefs.ContextPreferences;
import remote.RemoteApi;
import support.Callback;
import values.StringValue;

/** Push token registration. */
public final class PushRepository {
    public PushRepository(StringValue endpoint, Callback callback, ContextPreferences preferences, InstallationInfo installationInfo, RemoteApi remoteApi) {
    }
}

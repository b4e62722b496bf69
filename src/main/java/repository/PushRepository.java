package repository;

import install.InstallationInfo;
import prefs.ContextPreferences;
import remote.RemoteApi;
import support.Callback;
import values.StringValue;

/** Push token registration; holds what the SDK hands it. */
public final class PushRepository {
    public final StringValue endpoint;
    public final Callback callback;
    public final ContextPreferences preferences;
    public final InstallationInfo installationInfo;
    public final RemoteApi remoteApi;

    public PushRepository(StringValue endpoint, Callback callback, ContextPreferences preferences, InstallationInfo installationInfo, RemoteApi remoteApi) {
        this.endpoint = endpoint;
        this.callback = callback;
        this.preferences = preferences;
        this.installationInfo = installationInfo;
        this.remoteApi = remoteApi;
    }
}

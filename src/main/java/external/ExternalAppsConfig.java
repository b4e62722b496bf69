package external;

import remote.RemoteApi;
import usecase.ComponentHolder;

/** Config of external apps, from the remote API and its own store. */
public final class ExternalAppsConfig {
    public ExternalAppsConfig(RemoteApi remoteApi, ComponentHolder store) {
    }
}

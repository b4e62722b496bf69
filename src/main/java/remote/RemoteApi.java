/*
 * Push server API assembled from a context, the HttpClient and network, device and installation
 * info; it keeps none of them.
 */
package remote;

import android.content.Context;
import diagnostics.DeviceInfo;
import diagnostics.NetworkInfo;
import install.InstallationInfo;
import network.HttpClient;

/** The push server API. */
public final class RemoteApi {
    public RemoteApi(Context context, HttpClient httpClient, NetworkInfo networkInfo, DeviceInfo deviceInfo, InstallationInfo installationInfo) {
    }
}

package remote;

import android.content.Context;
import diagnostics.DeviceInfo;
import diagnostics.NetworkInfo;
import install.InstallationInfo;
import network.HttpClient;

/** The push server API; holds what the SDK hands it. */
public final class RemoteApi {
    public final Context context;
    public final HttpClient httpClient;
    public final NetworkInfo networkInfo;
    public final DeviceInfo deviceInfo;
    public final InstallationInfo installationInfo;

    public RemoteApi(Context context, HttpClient httpClient, NetworkInfo networkInfo, DeviceInfo deviceInfo, InstallationInfo installationInfo) {
        this.context = context;
        this.httpClient = httpClient;
        this.networkInfo = networkInfo;
        this.deviceInfo = deviceInfo;
        this.installationInfo = installationInfo;
    }
}

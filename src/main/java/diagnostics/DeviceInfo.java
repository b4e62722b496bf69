package diagnostics;

import android.content.Context;

/** Device description for requests and reports. */
public final class DeviceInfo {
    public final Context context;

    public DeviceInfo(Context context) {
        this.context = context;
    }
}

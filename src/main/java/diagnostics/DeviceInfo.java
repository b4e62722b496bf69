package diagnostics;

import android.content.Context;

/** Device description for requests and reports. */
public final class DeviceInfo {
    public DeviceInfo(Context context) {
    }
}

package identity;

import android.content.Context;

/** Reads the device id from a provider's content uri (SwitchTask variant 6). */
public final class DeviceIdProvider {
    public final Context context;

    public DeviceIdProvider(Context context) {
        this.context = context;
    }
}

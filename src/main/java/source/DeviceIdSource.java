package source;

import android.content.Context;

/** Where other apps may hold a device id for this context. */
public final class DeviceIdSource {
    public final Context context;

    public DeviceIdSource(Context context, boolean shared) {
        this.context = context;
    }
}

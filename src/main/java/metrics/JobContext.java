package metrics;

import android.content.Context;

/** The context the send job is scheduled from. */
public final class JobContext {
    public final Context context;

    public JobContext(Context context) {
        this.context = context;
    }
}

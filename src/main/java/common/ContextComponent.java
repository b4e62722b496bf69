package common;

import android.content.Context;

/** Holds a context. */
public final class ContextComponent {
    public Context context;
    public boolean flag;

    public ContextComponent() {
    }

    public ContextComponent(Context context, boolean flag) {
        this.context = context;
        this.flag = flag;
    }
}

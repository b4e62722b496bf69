/*
 * Mutable holder of a Context.
 */
package common;

import android.content.Context;

/** Holds a context. */
public final class ContextComponent {
    public Context context;

    /**
     * Leaves context null until it is assigned.
     */
    public ContextComponent() {
    }

    /**
     * Only the context is stored.
     */
    public ContextComponent(Context context, boolean flag) {
        this.context = context;
    }
}

package component;

import android.content.Context;
import binding.Binding;
import logging.Logger;

/** SDK component: (Binding, Logger), (Context, int) or (Context, projectId). */
public final class AppComponent {
    public AppComponent(Binding binding, Logger logger) {
    }

    public AppComponent(Context context, int kind) {
    }

    public AppComponent(Context context, String projectId) {
    }

    public static final Object Companion = new Object();
}

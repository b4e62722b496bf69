package component;

import android.content.Context;
import binding.Binding;
import logging.Logger;

/** SDK component: (Binding, Logger), (Context, int) or (Context, projectId). */
public final class AppComponent {
    public final Object first;
    public final Object second;

    public AppComponent(Binding binding, Logger logger) {
        this.first = binding;
        this.second = logger;
    }

    public AppComponent(Context context, int kind) {
        this.first = context;
        this.second = kind;
    }

    public AppComponent(Context context, String projectId) {
        this.first = context;
        this.second = projectId;
    }

    public static final Object Companion = new Object();
}

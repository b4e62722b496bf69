package app.scheduling;

import android.content.Context;

import kotlin.collections.EmptyList;
import functions.Binding;
import kotlin.jvm.internal.Lambda;

public final class DefaultMigrations extends Lambda implements Binding {
    public static final DefaultMigrations INSTANCE = new DefaultMigrations(1);

    /**
     * Throws on a null context. Otherwise it ignores the context and always returns
     * EmptyList.INSTANCE.
     */
    @Override // functions.Binding
    public final Object apply(Object obj) {
        ((Context) obj).getClass();
        return EmptyList.INSTANCE;
    }

    public DefaultMigrations(int i) {
        super(i);
    }
}

package app.scheduling;

import android.content.Context;

import kotlin.collections.EmptyList;
import functions.Binding;
import kotlin.jvm.internal.Lambda;

public final class ContextToStatusMapper extends Lambda implements Binding {
    public static final ContextToStatusMapper INSTANCE = new ContextToStatusMapper(1);

    /**
     * Throws on a null context. Otherwise it ignores the context and always returns
     * EmptyList.INSTANCE.
     */
    @Override // functions.Binding
    public final Object apply(Object obj) {
        ((Context) obj).getClass();
        return EmptyList.INSTANCE;
    }

    public ContextToStatusMapper(int i) {
        super(i);
    }
}

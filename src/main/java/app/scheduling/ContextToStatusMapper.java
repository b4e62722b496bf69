package app.scheduling;

import android.content.Context;

import collections.EmptyItems;
import functions.Binding;
import lambdas.AbstractFunction;

public final class ContextToStatusMapper extends AbstractFunction implements Binding {
    public static final ContextToStatusMapper INSTANCE = new ContextToStatusMapper(1);

    /**
     * Throws on a null context. Otherwise it ignores the context and always returns
     * EmptyItems.INSTANCE.
     */
    @Override // functions.Binding
    public final Object apply(Object obj) {
        ((Context) obj).getClass();
        return EmptyItems.INSTANCE;
    }

    public ContextToStatusMapper(int i) {
        super(i);
    }
}

package app.di;

import kotlin.Lazy;
import kotlin.LazyKt;

/** The SDK's request headers and HTTP clients, each built once on first use. */
public final class NetworkModule {
    public static final Lazy<Object> requestHeaders = LazyKt.lazy(ServiceFactory.FACTORY_2);
    public static final Lazy<Object> jsonHttpClient = LazyKt.lazy(ServiceFactory.FACTORY_1);
    public static final Lazy<Object> formHttpClient = LazyKt.lazy(ServiceFactory.FACTORY_3);
}

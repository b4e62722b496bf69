/*
 * Holds the SDK's shared services as static lazy values. Each one is created by its ServiceFactory
 * function on the first getValue and reused afterwards. LazyKt.lazy uses the synchronized mode, so
 * concurrent first reads still build each value once. The logger and the callback are fixed when
 * the class loads.
 */
package app.di;

import binding.Binding;

import kotlin.Lazy;
import kotlin.LazyKt;

import logging.Logger;

import scheduling.SchedulerProvider;

import support.Callback;

/** The SDK's shared services, each built once by its ServiceFactory on first use. */
public final class ServiceModule {
    public static final Logger logger = SdkGlobals.logger.withTag("ServiceModule");
    public static final Lazy<Object> messageRepository = LazyKt.lazy(ServiceFactory.FACTORY_10);
    public static final Lazy<Object> remoteConfigRepository = LazyKt.lazy(ServiceFactory.FACTORY_18);
    public static final Lazy<Object> tokenManager = LazyKt.lazy(ServiceFactory.FACTORY_12);
    public static final Lazy<Object> credentialsStore = LazyKt.lazy(ServiceFactory.credentialsStore);
    public static final Lazy<Object> timeSource = LazyKt.lazy(ServiceFactory.timeSource);
    public static final Lazy<Object> clientInfoRepository = LazyKt.lazy(ServiceFactory.FACTORY_6);
    public static final Lazy<Object> networkInfo = LazyKt.lazy(ServiceFactory.FACTORY_8);
    public static final Lazy<Object> pushRepository = LazyKt.lazy(ServiceFactory.FACTORY_7);
    public static final Lazy<Object> remoteApi = LazyKt.lazy(ServiceFactory.FACTORY_17);
    public static final Lazy<Object> installationInfo = LazyKt.lazy(ServiceFactory.FACTORY_14);
    public static final Lazy<Object> deviceInfo = LazyKt.lazy(ServiceFactory.FACTORY_19);
    /**
     * Private; it is reached only through scheduler(), which casts it. A factory that yields
     * another type fails there with ClassCastException.
     */
    private static final Lazy<Object> scheduler = LazyKt.lazy(ServiceFactory.FACTORY_15);
    private static final Callback callback = new Callback(0);

    /** The config and the module logger, bound for the client component. */
    public static Binding binding() {
        // A new Binding is built on each call, with the config ConfigModule returns at that
        // moment.
        return new Binding(ConfigModule.getConfig(), logger);
    }

    public static SchedulerProvider scheduler() {
        return (SchedulerProvider) scheduler.getValue();
    }

    public static Callback callback() {
        // Every call returns the same Callback instance, created when the class loads.
        return callback;
    }
}

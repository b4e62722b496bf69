/*
 * Chooses a shared logger once, at class initialization: the config's logger if ConfigModule.init
 * already ran, otherwise a new logcat logger. It also wraps FACTORY_0 in a Lazy for the push
 * client.
 */
package app.di;

import client.SdkConfig;

import logcat.LogcatLogger;

import kotlin.Lazy;
import kotlin.LazyKt;

import logging.Logger;

public abstract class SdkGlobals {
    // Static fields
    public static final Logger logger;
    public static final Lazy<Object> pushClient;

    static {
        SdkConfig config = ConfigModule.config;
        if (config != null) { logger = config.logger; }
        else { logger = new LogcatLogger("PushClientSdk", 1); }
        pushClient = LazyKt.lazy(ServiceFactory.FACTORY_0);
    }
}

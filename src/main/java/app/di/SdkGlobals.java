package app.di;

import client.SdkConfig;

import logcat.LogcatLogger;

import logging.Logger;

public abstract class SdkGlobals {
    // Static fields
    public static final Logger logger;
    public static final d7.i_2 sdkComponent;

    static {
        SdkConfig config = ConfigModule.config;
        if (config != null) { logger = config.logger; }
        else { logger = new LogcatLogger("PushClientSdk", 1); }
        sdkComponent = new d7.i_2(ServiceFactory.FACTORY_0);
    }
}

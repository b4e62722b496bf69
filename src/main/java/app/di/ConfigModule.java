package app.di;

import client.SdkConfig;

import common.Logger2;

public final class ConfigModule {
    public static final ConfigModule INSTANCE = new ConfigModule();

    /**
     * Volatile, so a config set on one thread becomes visible to readers on all other threads.
     */
    public static volatile SdkConfig config;

    public static SdkConfig getConfig() {
        // Copies the volatile field once, so the null check and the returned value come from the
        // same read.
        SdkConfig value = config;
        if (value != null) {
            return value;
        }
        Logger2.fail("ConfigModule.init() must be called before accessing its members");
        return null;
    }
}

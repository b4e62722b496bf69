/*
 * Holds the SDK's one shared configuration in a static volatile field. init builds it from the
 * application and project id with a logcat logger. getConfig returns it, or goes through
 * Checks.error when init has not run.
 */
package app.di;

import android.app.Application;

import client.SdkConfig;

import checks.Checks;

import logcat.LogcatLogger;

public final class ConfigModule {
    public static final ConfigModule INSTANCE = new ConfigModule();

    public static volatile SdkConfig config;

    /** The SDK's init: the application and the project id; the logger writes to logcat. */
    public static void init(Application application, String projectId) {
        // init always stores a newly built, non-null SdkConfig, so after the first call a read of
        // config sees null only if the public field is reassigned directly.
        config = new SdkConfig(application, projectId, new LogcatLogger("PushClientSdk", 1), null, null);
    }

    public static SdkConfig getConfig() {
        SdkConfig value = config;
        if (value != null) {
            return value;
        }
        Checks.error("ConfigModule.init() must be called before accessing its members");
        return null;
    }
}

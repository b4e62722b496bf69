/*
 * Immutable settings of the push-client SDK, all set in the constructor; ClientCore's ConfigLoader
 * reads them from ConfigModule.getConfig into ClientCore.config.
 */
package client;

import android.app.Application;

import logging.Logger;

import tasks.TaskExecutor;

/** The push-client SDK's settings, set once by ConfigModule.init. */
public final class SdkConfig {
    public final Application application;
    public final String projectId;
    public final Logger logger;
    public final String endpoint;
    public final TaskExecutor taskExecutor;

    public SdkConfig(Application application, String projectId, Logger logger, String endpoint, TaskExecutor taskExecutor) {
        this.application = application;
        this.projectId = projectId;
        this.logger = logger;
        this.endpoint = endpoint;
        this.taskExecutor = taskExecutor;
    }
}

/*
 * Stateless singleton factory for InstallationInfo.
 */
package install;

import android.content.Context;

import logging.Logger;

/** Makes the InstallationInfo of a context. */
public final class InstallationInfoFactory {
    public static final InstallationInfoFactory INSTANCE = new InstallationInfoFactory();

    public InstallationInfo create(Context context, Logger logger) {
        // Every call builds a new InstallationInfo; nothing is cached.
        return new InstallationInfo(context, logger);
    }
}

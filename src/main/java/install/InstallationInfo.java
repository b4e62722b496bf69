package install;

import android.content.Context;
import logging.Logger;

/** This installation, for the context; holds what the SDK hands it. */
public final class InstallationInfo {
    public InstallationInfo(Context context, Logger logger) {
    }
}

package diagnostics;

import common.ContextComponent;
import platform.PlatformWrapper;

/** Installed apps, seen through the package manager. */
public final class InstalledAppsInfo {
    public final PlatformWrapper packageManager;
    public final ContextComponent contextComponent;

    public InstalledAppsInfo(PlatformWrapper packageManager, ContextComponent contextComponent) {
        this.packageManager = packageManager;
        this.contextComponent = contextComponent;
    }
}

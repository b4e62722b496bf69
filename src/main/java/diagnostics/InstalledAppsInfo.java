package diagnostics;

import common.ContextComponent;
import platform.PlatformWrapper;

/** Installed apps, seen through the package manager. */
public final class InstalledAppsInfo {
    public InstalledAppsInfo(PlatformWrapper packageManager, ContextComponent contextComponent) {
    }
}

// Stand-in for androidx.profileinstaller's profile writer (AAR-only).
package androidx.profileinstaller;

/**
 * Holds only the diagnostics callback and writes no profile, unlike androidx.
 */
public final class DeviceProfileWriter {
    public final ProfileInstaller.DiagnosticsCallback diagnostics;

    public DeviceProfileWriter(ProfileInstaller.DiagnosticsCallback diagnostics) {
        this.diagnostics = diagnostics;
    }
}

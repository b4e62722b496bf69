// Stand-in for androidx.profileinstaller's ProfileInstaller (AAR-only): its diagnostics callback.
package androidx.profileinstaller;

public final class ProfileInstaller {
    public interface DiagnosticsCallback {
        void onResultReceived(int code, Object data);
    }
}

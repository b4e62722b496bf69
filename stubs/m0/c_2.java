// Stand-in for androidx.profileinstaller's DiagnosticsCallback (AAR-only): h = onResultReceived.
package m0;

public interface c_2 {
    void h(int code, Object data);
}

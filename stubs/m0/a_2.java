// Stand-in for androidx.profileinstaller's profile writer (AAR-only): c is its diagnostics callback.
package m0;

public final class a_2 {
    public final Object c;

    public a_2(c_2 diagnostics) {
        this.c = diagnostics;
    }
}

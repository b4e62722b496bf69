/* Stand-in for FirebaseInstallationsApi (the Firebase client is not served). */
package f4;

public interface e {
  /** getId. */
  i3.o c();
}

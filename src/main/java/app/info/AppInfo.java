/*
 * Immutable value that pairs a package name with a key string; equals and hashCode both use the
 * two fields, so instances work as map keys or set entries.
 */
package app.info;

import kotlin.jvm.internal.Intrinsics;

public final class AppInfo {
  public final String packageName;
  public final String pubKey;

  public AppInfo(String packageName, String str) {
    // Throws NullPointerException on a null key before any field is set; a null package name is
    // stored as is, but equals and hashCode then throw.
    str.getClass();
    this.packageName = packageName;
    this.pubKey = str;
  }

  @Override
  public final boolean equals(Object obj) {
    if (this != obj) {
      if (obj instanceof AppInfo) {
        AppInfo aInfo = (AppInfo) obj;
        if (this.packageName.equals(aInfo.packageName)) {
          // Keys are compared through Intrinsics.areEqual, not String.equals; package names
          // must match exactly.
          if (Intrinsics.areEqual(this.pubKey, aInfo.pubKey)) {
            return true;
          }
        }
      }
      return false;
    }
    return true;
  }

  @Override
  public final int hashCode() {
    // Computed as 31 times the package-name hash plus the key hash, so objects that are equal in
    // both fields share a hash.
    return this.pubKey.hashCode() + (this.packageName.hashCode() * 31);
  }

  @Override
  public final String toString() {
    StringBuilder sb = new StringBuilder("AppInfo(packageName=");
    sb.append(this.packageName);
    sb.append(", pubKey=");
    sb.append(this.pubKey);
    sb.append(')');
    return sb.toString();
  }
}

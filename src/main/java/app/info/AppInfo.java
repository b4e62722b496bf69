package app.info;

import androidx.datastore.preferences.protobuf.e;

import runtime.ChannelMatcher;

public final class AppInfo {
  public final String packageName;
  public final String pubKey;

  public AppInfo(String packageName, String str) {
    // A null pubKey fails here with NullPointerException; packageName gets no null check.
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
          // Keys are compared through ChannelMatcher.matches, not String.equals; package names
          // must match exactly.
          if (ChannelMatcher.matches(this.pubKey, aInfo.pubKey)) {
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
    return this.pubKey.hashCode() + (this.packageName.hashCode() * 31);
  }

  @Override
  public final String toString() {
    StringBuilder sb = new StringBuilder("AppInfo(packageName=");
    sb.append(this.packageName);
    sb.append(", pubKey=");
    return e.i(sb, this.pubKey, ')');
  }
}

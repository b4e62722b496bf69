/* Stand-in for the gms Preconditions (Play services base is not served). */
package com.google.android.gms.common.internal;

import android.text.TextUtils;

public final class Preconditions {
  public static String checkNotEmpty(String value, Object message) {
    if (TextUtils.isEmpty(value)) {
      throw new IllegalArgumentException(String.valueOf(message));
    }
    return value;
  }
}

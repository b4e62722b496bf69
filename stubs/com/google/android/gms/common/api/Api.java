/* Stand-in for Play services' API client type (AAR-only, not on Maven Central): what a client builder returns. */
package com.google.android.gms.common.api;

public final class Api {
  public interface Client {}
}

/* Stand-in for FirebaseOptions (the Firebase client is not served): the ids an app is started with. */
package com.google.firebase;

import com.google.android.gms.common.internal.Preconditions;

public final class FirebaseOptions {
  public final String senderId;

  public FirebaseOptions(String applicationId, String apiKey, String databaseUrl, String gaTrackingId, String senderId, String storageBucket, String appName, String projectId) {
    Preconditions.checkNotEmpty(applicationId, "ApplicationId must be set.");
    this.senderId = senderId;
  }
}

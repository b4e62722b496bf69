/* Stand-in for FirebaseOptions (the Firebase client is not served): the ids an app is started with. */
package q3;

public final class h_2 {
  public final String senderId;

  public h_2(String applicationId, String apiKey, String databaseUrl, String gaTrackingId, String senderId, String storageBucket, String appName, String projectId) {
    s2.r.d(applicationId, "ApplicationId must be set.");
    this.senderId = senderId;
  }
}

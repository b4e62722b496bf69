/* Stand-in for FCM's token-fetch job (the Firebase client is not served): kind 0 hands this install's token to the source's task. */
package k4;

import com.google.firebase.messaging.FirebaseMessaging;

public final class l implements Runnable {
  public final FirebaseMessaging messaging;
  public final i3.h_2 source;

  public l(FirebaseMessaging messaging, i3.h_2 source, int kind) {
    this.messaging = messaging;
    this.source = source;
  }

  @Override
  public void run() {
    try {
      source.a.setResult(messaging.token(false));
    } catch (RuntimeException e) {
      source.a.setException(e);
    }
  }
}

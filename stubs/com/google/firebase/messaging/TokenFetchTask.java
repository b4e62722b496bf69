/* Stand-in for FCM's token-fetch job (the Firebase client is not served): hands this install's token to the source's task. */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class TokenFetchTask implements Runnable {
  public final FirebaseMessaging messaging;
  public final TaskCompletionSource source;

  public TokenFetchTask(FirebaseMessaging messaging, TaskCompletionSource source) {
    this.messaging = messaging;
    this.source = source;
  }

  @Override
  public void run() {
    try {
      source.task.setResult(messaging.token(false));
    } catch (RuntimeException e) {
      source.task.setException(e);
    }
  }
}

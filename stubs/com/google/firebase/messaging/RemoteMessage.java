/* Stand-in for FCM's RemoteMessage (the Firebase client is not served): the message's extras and its cached data map. */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Map;

public final class RemoteMessage {
  public final Bundle extras;
  public Map<String, String> data;

  public RemoteMessage(Bundle extras) {
    this.extras = extras;
  }
}

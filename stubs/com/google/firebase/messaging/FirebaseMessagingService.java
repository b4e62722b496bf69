/*
 * Stand-in for FCM's messaging service (the Firebase client and its host are not served): a service that hands a delivered
 * message or a new token to the app's hooks; the host builds the intents it is started with.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.Map;
import java.util.UUID;


public abstract class FirebaseMessagingService extends Service {
  public static final String MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
  public static final String NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

  public void onMessageReceived(RemoteMessage message) {}

  public void onNewToken(String token) {}

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (MESSAGING_EVENT.equals(intent.getAction())) {
      onMessageReceived(new RemoteMessage(intent.getExtras()));
    } else if (NEW_TOKEN.equals(intent.getAction())) {
      onNewToken(intent.getStringExtra("token"));
    }
    stopSelf(startId);
    return START_NOT_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  /** The host's delivery of a data message, with the id the transport adds. */
  public static Intent messageIntent(Context context, Map<String, String> data) {
    Intent intent = new Intent(MESSAGING_EVENT).setPackage(context.getPackageName());
    for (Map.Entry<String, String> entry : data.entrySet()) {
      intent.putExtra(entry.getKey(), entry.getValue());
    }
    return intent.putExtra("google.message_id", UUID.randomUUID().toString());
  }

  /** The host's rotation of this install's token: a fresh token is stored and the intent that announces it returned. */
  public static Intent newTokenIntent(Context context) {
    String token = FirebaseMessaging.getInstance().token(true);
    return new Intent(NEW_TOKEN).setPackage(context.getPackageName()).putExtra("token", token);
  }
}

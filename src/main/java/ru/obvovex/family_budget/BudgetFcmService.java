/*
 * Firebase messaging service: each incoming message is reduced to a string map and passed to
 * PushMigrator to show a notification. A new token is stored and followed by a refresh only when
 * the privacy version preference equals 1.
 */
package ru.obvovex.family_budget;

import android.content.SharedPreferences;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.audio.PushMigrator;


import android.util.ArrayMap;

import java.util.HashMap;

import tasks.RefreshTask;

public final class BudgetFcmService extends FirebaseMessagingService {
  @Override
  public final void onMessageReceived(RemoteMessage remoteMessage) {
    // If the message has no parsed data, a map is built from the raw extras and cached on the
    // message. It keeps only String values and skips keys starting with google. or gcm., plus
    // from, message_type and collapse_key.
    if (remoteMessage.data == null) {
      ArrayMap arrayMap = new ArrayMap(0);
      BaseBundle bundle = remoteMessage.extras;
      for (String str : bundle.keySet()) {
        Object obj = bundle.get(str);
        if (obj instanceof String) {
          String str2 = (String) obj;
          if (!str.startsWith("google.") && !str.startsWith("gcm.") && !str.equals("from") && !str.equals("message_type") && !str.equals("collapse_key")) {
            arrayMap.put(str, str2);
          }
        }
      }
      remoteMessage.data = arrayMap;
    }
    HashMap hashMap = new HashMap(remoteMessage.data);
    PushMigrator.INSTANCE.showSharedNotification(this, hashMap);
  }

  @Override
  public final void onNewToken(String str) {
    str.getClass();
    boolean z = false;
    if (getSharedPreferences("shared_privacy", 0).getInt("version", 0) == 1) {
      z = true;
    }
    if (z) {
      SharedPreferences sharedPreferences = getSharedPreferences("shared_push", 0);
      sharedPreferences.edit().putString("fcm", str).apply();
      new Handler(Looper.getMainLooper()).post(new RefreshTask(1));
    }
  }
}

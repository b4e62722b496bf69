/*
 * Stand-in for FCM's client (the Firebase client is not served): one token per app install, kept in the app's
 * preferences and made on first request; deleting it makes the next request create a new one.
 */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class FirebaseMessaging {
  public final Settings settings;
  /** The client's background executor. */
  public final Executor executor = Executors.newSingleThreadExecutor(runnable -> {
    Thread thread = new Thread(runnable, "firebase-messaging");
    thread.setDaemon(true);
    return thread;
  });
  private final SharedPreferences store;
  private final String senderId;

  public FirebaseMessaging(FirebaseApp app) {
    settings = new Settings(app.context);
    store = app.context.getSharedPreferences("com.google.firebase.messaging", 0);
    senderId = app.options.senderId;
  }

  /** The client of the default app. */
  public static FirebaseMessaging getInstance() {
    return FirebaseApp.getInstance().components.get(FirebaseMessaging.class);
  }

  public void setAutoInitEnabled(boolean enabled) {
    store.edit().putBoolean("autoInit", enabled).apply();
  }

  public Task deleteToken() {
    return Tasks.call(executor, () -> {
      synchronized (this) {
        store.edit().remove("token").commit();
      }
      return null;
    });
  }

  /** This install's token: made when there is none, or anew when renew is set. */
  public synchronized String token(boolean renew) {
    String token = store.getString("token", null);
    if (token == null || renew) {
      token = senderId + ":" + UUID.randomUUID();
      store.edit().putString("token", token).commit();
    }
    return token;
  }

  /** The manifest switches of the client. */
  public static final class Settings {
    private final Context context;

    Settings(Context context) {
      this.context = context;
    }

    /** Whether the manifest turns the token API off in favour of installation ids. */
    public boolean isInstallationIdEnabled() {
      try {
        Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        return metaData != null && metaData.getBoolean("firebase_messaging_installation_id_enabled", false);
      } catch (PackageManager.NameNotFoundException e) {
        return false;
      }
    }
  }
}

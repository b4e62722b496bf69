/* Stand-in for FirebaseInstallations (the Firebase client is not served): one installation id per app install, kept in the app's preferences until deleted. */
package com.google.firebase.installations;

import android.content.SharedPreferences;

import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

public final class FirebaseInstallations implements FirebaseInstallationsApi {
  /** Guards the stored id across clients. */
  public static final Object sharedState = new Object();
  public final Executor executor = Executors.newSingleThreadExecutor(runnable -> {
    Thread thread = new Thread(runnable, "firebase-installations");
    thread.setDaemon(true);
    return thread;
  });
  private final SharedPreferences store;

  public FirebaseInstallations(FirebaseApp app) {
    store = app.context.getSharedPreferences("com.google.firebase.installations", 0);
  }

  @Override
  public Task getId() {
    return Tasks.call(executor, new InstallationIdCall(0, this));
  }

  /** The installation id, made when there is none. */
  public String id() {
    synchronized (sharedState) {
      String id = store.getString("fid", null);
      if (id == null) {
        id = UUID.randomUUID().toString();
        store.edit().putString("fid", id).commit();
      }
      return id;
    }
  }

  public void deleteId() {
    synchronized (sharedState) {
      store.edit().remove("fid").commit();
    }
  }
}

/* Stand-in for FirebaseApp (the Firebase client is not served): the process's default app and its components. */
package com.google.firebase;

import android.content.Context;

import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.installations.FirebaseInstallationsApi;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps only the default app: named apps and delete() are absent, unlike Firebase.
 */
public final class FirebaseApp {
  private static final List<FirebaseApp> apps = new ArrayList<>();
  public final Context context;
  public final FirebaseOptions options;
  public final Components components = new Components();

  private FirebaseApp(Context context, FirebaseOptions options) {
    this.context = context;
    this.options = options;
  }

  public static synchronized List<FirebaseApp> getApps() {
    return new ArrayList<>(apps);
  }

  /** The default app. */
  public static synchronized FirebaseApp getInstance() {
    if (apps.isEmpty()) {
      throw new IllegalStateException("Default FirebaseApp is not initialized in this process.");
    }
    return apps.get(0);
  }

  /** Starts the default app. */
  public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options) {
    if (!apps.isEmpty()) {
      throw new IllegalStateException("FirebaseApp [DEFAULT] already exists!");
    }
    FirebaseApp app = new FirebaseApp(context.getApplicationContext(), options);
    apps.add(app);
    return app;
  }

  /**
   * Here an app counts as deleted once clearInstancesForTest empties the list; in Firebase, this
   * check reads a flag that only delete() sets.
   */
  public void checkNotDeleted() {
    synchronized (FirebaseApp.class) {
      if (!apps.contains(this)) {
        throw new IllegalStateException("FirebaseApp was deleted");
      }
    }
  }

  /** Ends the process's apps, as a new process starts without them. */
  public static synchronized void clearInstancesForTest() {
    apps.clear();
  }

  /** The app's components, made on first use. */
  public final class Components {
    private final Map<Class<?>, Object> instances = new HashMap<>();

    public synchronized <T> T get(Class<T> type) {
      Object instance = instances.get(type);
      if (instance == null) {
        if (type == FirebaseInstallationsApi.class) {
          instance = new FirebaseInstallations(FirebaseApp.this);
        } else if (type == FirebaseMessaging.class) {
          instance = new FirebaseMessaging(FirebaseApp.this);
        } else {
          throw new IllegalArgumentException("No component " + type.getName());
        }
        instances.put(type, instance);
      }
      return type.cast(instance);
    }
  }
}

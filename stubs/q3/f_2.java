/* Stand-in for FirebaseApp (the Firebase client is not served): the process's default app and its components. */
package q3;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class f_2 {
  private static final List<f_2> apps = new ArrayList<>();
  public final Context context;
  public final h_2 options;
  public final Components d = new Components();

  private f_2(Context context, h_2 options) {
    this.context = context;
    this.options = options;
  }

  /** getApps. */
  public static synchronized List<f_2> b() {
    return new ArrayList<>(apps);
  }

  /** getInstance: the default app. */
  public static synchronized f_2 c() {
    if (apps.isEmpty()) {
      throw new IllegalStateException("Default FirebaseApp is not initialized in this process.");
    }
    return apps.get(0);
  }

  /** initializeApp as the default app. */
  public static synchronized f_2 g(Context context, h_2 options) {
    if (!apps.isEmpty()) {
      throw new IllegalStateException("FirebaseApp [DEFAULT] already exists!");
    }
    f_2 app = new f_2(context.getApplicationContext(), options);
    apps.add(app);
    return app;
  }

  /** checkNotDeleted. */
  public void a() {
    synchronized (f_2.class) {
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

    public synchronized <T> T a(Class<T> type) {
      Object instance = instances.get(type);
      if (instance == null) {
        if (type == f4.e.class) {
          instance = new f4.d_2(f_2.this);
        } else if (type == FirebaseMessaging.class) {
          instance = new FirebaseMessaging(f_2.this);
        } else {
          throw new IllegalArgumentException("No component " + type.getName());
        }
        instances.put(type, instance);
      }
      return type.cast(instance);
    }
  }
}

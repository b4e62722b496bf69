/* Stand-in for FirebaseInstallations (the Firebase client is not served): one installation id per app install, kept in the app's preferences until deleted. */
package f4;

import android.content.SharedPreferences;

import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import work.TokenCall;

public final class d_2 implements e {
  /** Guards the stored id across clients. */
  public static final Object sharedState = new Object();
  public final Executor executor = Executors.newSingleThreadExecutor(runnable -> {
    Thread thread = new Thread(runnable, "firebase-installations");
    thread.setDaemon(true);
    return thread;
  });
  private final SharedPreferences store;

  public d_2(q3.f_2 app) {
    store = app.context.getSharedPreferences("com.google.firebase.installations", 0);
  }

  @Override
  public i3.o c() {
    return q3.b_2.call(executor, new TokenCall(0, this));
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

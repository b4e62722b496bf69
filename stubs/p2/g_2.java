/* Stand-in for the RuStore push client's token store (the client and its host app are not served): one token per app install and project. */
package p2;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class g_2 {
  private final SharedPreferences store;
  private final String projectId;

  public g_2(Context context, String projectId) {
    store = context.getSharedPreferences("ru.rustore.sdk.pushclient", 0);
    this.projectId = projectId;
  }

  /** The token, made when there is none. */
  public synchronized String a() {
    String token = store.getString(projectId, null);
    if (token == null) {
      token = UUID.randomUUID().toString();
      store.edit().putString(projectId, token).commit();
    }
    return token;
  }

  /** Deletes the token. */
  public synchronized void b() {
    store.edit().remove(projectId).commit();
  }
}

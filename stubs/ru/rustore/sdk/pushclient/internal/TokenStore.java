/* Stand-in for the RuStore push client's token store (the client and its host app are not served): one token per app install and project. */
package ru.rustore.sdk.pushclient.internal;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class TokenStore {
  private final SharedPreferences store;
  private final String projectId;

  public TokenStore(Context context, String projectId) {
    store = context.getSharedPreferences("ru.rustore.sdk.pushclient", 0);
    this.projectId = projectId;
  }

  /** The token, made when there is none. */
  public synchronized String getToken() {
    String token = store.getString(projectId, null);
    if (token == null) {
      token = UUID.randomUUID().toString();
      store.edit().putString(projectId, token).commit();
    }
    return token;
  }

  /** Deletes the token. */
  public synchronized void deleteToken() {
    store.edit().remove(projectId).commit();
  }
}

/* Stand-in for the RuStore push client (the client and the RuStore host app are not served): init and token deletion; its getToken is inlined at the caller. */
package ru.rustore.sdk.pushclient;

import android.app.Application;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import ru.rustore.sdk.core.tasks.Task;
import ru.rustore.sdk.core.tasks.TaskCompleter;
import ru.rustore.sdk.pushclient.internal.PushClientState;
import ru.rustore.sdk.pushclient.internal.TokenJob;
import ru.rustore.sdk.pushclient.internal.TokenStore;

public final class RuStorePushClient {
  public static void init(Application application, String projectId) {
    app.di.ConfigModule.init(application, projectId);
    PushClientState.tokenStore = new TokenStore(application, projectId);
  }

  public static Task deleteToken() {
    Task task = new Task();
    BuildersKt.launch(PushClientState.scope, Dispatchers.getIO(), CoroutineStart.DEFAULT, new TokenJob(new TaskCompleter(task), null, 0));
    return task;
  }
}

/* Stand-in for the RuStore push client's token coroutine (the client is not served): kind 1 reads this install's token, kind 0 deletes it; the outcome goes to the callback. */
package ru.rustore.sdk.pushclient.internal;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import ru.rustore.sdk.core.tasks.TaskCompleter;

public final class TokenJob implements Function2<Object, Object, Object> {
  public final TaskCompleter callback;
  public final int kind;

  public TokenJob(TaskCompleter callback, Continuation<?> completion, int kind) {
    this.callback = callback;
    this.kind = kind;
  }

  @Override
  public Object invoke(Object scope, Object continuation) {
    try {
      if (kind == 1) {
        callback.success(PushClientState.tokenStore.getToken());
      } else {
        PushClientState.tokenStore.deleteToken();
        callback.success(Unit.INSTANCE);
      }
    } catch (RuntimeException e) {
      callback.failure(e);
    }
    return Unit.INSTANCE;
  }
}

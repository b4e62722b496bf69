/* Stand-in for the RuStore push client's token coroutine (the client is not served): kind 1 reads this install's token, kind 0 deletes it; the outcome goes to the callback. */
package j9;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

public final class n_2 implements Function2<Object, Object, Object> {
  public final c9.f_2 callback;
  public final int kind;

  public n_2(c9.f_2 callback, Continuation<?> completion, int kind) {
    this.callback = callback;
    this.kind = kind;
  }

  @Override
  public Object invoke(Object scope, Object continuation) {
    try {
      if (kind == 1) {
        callback.success(q_2.p.a());
      } else {
        q_2.p.b();
        callback.success(Unit.INSTANCE);
      }
    } catch (RuntimeException e) {
      callback.failure(e);
    }
    return Unit.INSTANCE;
  }
}

/* Stand-in for the RuStore push client (the client and the RuStore host app are not served): init and token deletion; its getToken is inlined at the caller. */
package g9;

import android.app.Application;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class a_2 {
  /** init. */
  public static void c(Application application, String projectId) {
    app.di.ConfigModule.init(application, projectId);
    j9.q_2.p = new p2.g_2(application, projectId);
  }

  /** deleteToken. */
  public static c9.i_2 a() {
    c9.i_2 task = new c9.i_2();
    BuildersKt.launch(j9.q_2.r, Dispatchers.getIO(), CoroutineStart.DEFAULT, new j9.n_2(new c9.f_2(task), null, 0));
    return task;
  }
}

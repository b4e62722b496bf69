/* Stand-in for the RuStore push client's state (the client is not served): its token client and its coroutine scope. */
package j9;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.SupervisorKt;

public final class q_2 {
  public static volatile p2.g_2 p;
  public static final CoroutineScope r = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null));
}

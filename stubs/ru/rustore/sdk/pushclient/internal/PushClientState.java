/* Stand-in for the RuStore push client's state (the client is not served): its token client and its coroutine scope. */
package ru.rustore.sdk.pushclient.internal;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.SupervisorKt;

public final class PushClientState {
  public static volatile TokenStore tokenStore;
  public static final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null));
}

// Stand-in for the RuStore push client's token deletion as its worker calls it (the client is not served).
package ru.rustore.sdk.pushclient.internal.work;

import kotlin.coroutines.Continuation;

public interface TokenDeleter {
    /** Unit when the token is deleted, a kotlin.Result.Failure when it is not. */
    Object delete(String token, Continuation<?> continuation);
}

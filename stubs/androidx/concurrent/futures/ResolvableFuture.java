// Stand-in for androidx.concurrent's ResolvableFuture (AAR-only): a future completed by set/setException.
package androidx.concurrent.futures;

import java.util.concurrent.CompletableFuture;

public final class ResolvableFuture<V> extends CompletableFuture<V> {
    public static <V> ResolvableFuture<V> create() {
        return new ResolvableFuture<>();
    }

    public boolean set(V value) {
        return complete(value);
    }

    public boolean setException(Throwable error) {
        return completeExceptionally(error);
    }
}

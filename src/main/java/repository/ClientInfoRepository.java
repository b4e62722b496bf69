/*
 * Client info repository assembled from a package-manager wrapper, callbacks, a store, an HTTP
 * binding, a module task and a scheduler.
 */
package repository;

import app.di.ModuleTask;
import binding.Binding;
import chain.ChainedCallback;
import platform.PlatformWrapper;
import scheduling.SchedulerProvider;
import source.ClientInfoStore;
import support.Callback;

/** Client info; holds what the SDK hands it. */
public final class ClientInfoRepository {
    /**
     * The only constructor argument kept; the others are not stored.
     */
    public final Binding httpBinding;

    public ClientInfoRepository(PlatformWrapper packageManager, Callback callback, ClientInfoStore store, Binding httpBinding, ChainedCallback contextCallback, ModuleTask task, SchedulerProvider scheduler) {
        this.httpBinding = httpBinding;
    }
}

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
    public final PlatformWrapper packageManager;
    public final Callback callback;
    public final ClientInfoStore store;
    public final Binding httpBinding;
    public final ChainedCallback contextCallback;
    public final ModuleTask task;
    public final SchedulerProvider scheduler;

    public ClientInfoRepository(PlatformWrapper packageManager, Callback callback, ClientInfoStore store, Binding httpBinding, ChainedCallback contextCallback, ModuleTask task, SchedulerProvider scheduler) {
        this.packageManager = packageManager;
        this.callback = callback;
        this.store = store;
        this.httpBinding = httpBinding;
        this.contextCallback = contextCallback;
        this.task = task;
        this.scheduler = scheduler;
    }
}

package source;

import app.di.ModuleTask;
import component.AppComponent;
import remote.RemoteApi;

/** Loads remote config; holds what the SDK hands it. */
public final class RemoteConfigSource {
    public final AppComponent appComponent;
    public final ModuleTask loadTask;
    public final ModuleTask saveTask;
    public final RemoteApi remoteApi;

    public RemoteConfigSource(AppComponent appComponent, ModuleTask loadTask, ModuleTask saveTask, RemoteApi remoteApi) {
        this.appComponent = appComponent;
        this.loadTask = loadTask;
        this.saveTask = saveTask;
        this.remoteApi = remoteApi;
    }
}

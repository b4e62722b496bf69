/*
 * Takes the app component, the loadTask and saveTask ModuleTasks, and a RemoteApi.
 */
package source;

import app.di.ModuleTask;
import component.AppComponent;
import remote.RemoteApi;

/** Loads remote config. */
public final class RemoteConfigSource {
    public RemoteConfigSource(AppComponent appComponent, ModuleTask loadTask, ModuleTask saveTask, RemoteApi remoteApi) {
    }
}

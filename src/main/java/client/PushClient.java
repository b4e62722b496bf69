/*
 * Push client facade assembled from the SDK's services; its constructor keeps none of its
 * arguments.
 */
package client;

import app.di.ModuleTask;
import binding.Binding;
import clock.TimeSource;
import component.AppComponent;
import messaging.MessageObserver;
import repository.ClientInfoRepository;
import scheduling.SchedulerProvider;
import usecase.ComponentHolder;

/** The push client facade, built from what the SDK hands it. */
public final class PushClient {
    /**
     * binding and tokenBinding are two separate Binding pairs, taken in that order.
     */
    public PushClient(ModuleTask task, Binding binding, AppComponent appComponent, MessageObserver messageObserver, ComponentHolder registerUseCase, Binding tokenBinding, SchedulerProvider scheduler, TimeSource timeSource, ClientInfoRepository clientInfoRepository) {
    }
}

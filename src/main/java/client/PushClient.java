package client;

import app.di.ModuleTask;
import binding.Binding;
import clock.TimeSource;
import component.AppComponent;
import messaging.MessageObserver;
import repository.ClientInfoRepository;
import scheduling.SchedulerProvider;
import usecase.ComponentHolder;

/** The push client facade; holds what the SDK hands it. */
public final class PushClient {
    public final ModuleTask task;
    public final Binding binding;
    public final AppComponent appComponent;
    public final MessageObserver messageObserver;
    public final ComponentHolder registerUseCase;
    public final Binding tokenBinding;
    public final SchedulerProvider scheduler;
    public final TimeSource timeSource;
    public final ClientInfoRepository clientInfoRepository;

    public PushClient(ModuleTask task, Binding binding, AppComponent appComponent, MessageObserver messageObserver, ComponentHolder registerUseCase, Binding tokenBinding, SchedulerProvider scheduler, TimeSource timeSource, ClientInfoRepository clientInfoRepository) {
        this.task = task;
        this.binding = binding;
        this.appComponent = appComponent;
        this.messageObserver = messageObserver;
        this.registerUseCase = registerUseCase;
        this.tokenBinding = tokenBinding;
        this.scheduler = scheduler;
        this.timeSource = timeSource;
        this.clientInfoRepository = clientInfoRepository;
    }
}

/*
 * Builds SDK services on demand. Each static instance carries a fixed id, and invoke switches on
 * it to construct one object: the push client, HTTP clients, repositories, stores or the crash
 * reporter. Cases take inputs from the shared SdkConfig in ConfigModule.config and from other
 * modules' getValue calls, so building one service can build others first, in the order written.
 * Most cases read the config and take a Checks.error path when it is null, so ConfigModule.init
 * must run before any config-dependent service is resolved.
 */
package app.di;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import appinfo.AppInfoProvider;

import binding.Binding;

import chain.ChainedCallback;

import client.PushClient;
import client.SdkConfig;

import clock.TimeSource;

import codec.JsonCodec;

import common.ContextComponent;
import checks.Checks;

import component.AppComponent;

import dao.MessageDao;

import db.SdkDatabase;

import diagnostics.CrashReporter;
import diagnostics.DefaultNetworkInfo;
import diagnostics.DeviceInfo;
import diagnostics.InstalledAppsInfo;
import diagnostics.NetworkInfo;
import diagnostics.ReportInvoker;
import diagnostics.StubCrashReporter;

import external.ExternalAppsConfig;

import install.InstallationInfo;
import install.InstallationInfoFactory;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.NoSuchElementException;
import java.util.Objects;

import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

import logcat.LogcatLogger;

import logging.Logger;

import messaging.MessageObserver;

import network.HttpClient;
import network.JsonConverter;
import network.RequestHeaders;

import notification.NotificationFactory;

import persist.SettingsStore;

import platform.PlatformWrapper;

import prefs.ContextPreferences;

import remote.RemoteApi;

import repository.ApplicationRepository;
import repository.ClientInfoRepository;
import repository.EventLogger;
import repository.InboxRepository;
import repository.MessageRepository;
import repository.PushRepository;
import repository.RemoteConfigRepository;
import repository.SettingsRepository;
import repository.TokenUpdater;
import repository.TopicRepository;

import ru.ok.tracer.lite.TracerLite;
import ru.ok.tracer.lite.crash.report.TracerCrashReportLite;

import scheduling.SchedulerProvider;
import scheduling.TaskScheduler;

import settings.CredentialsStore;

import source.ClientInfoStore;
import source.InboxStore;
import source.RemoteConfigSource;

import state.TokenState;

import support.Callback;

import sync.MessageSync;

import tasks.TaskExecutor;

import token.TokenManager;

import usecase.ComponentHolder;

import values.StringValue;

/**
 * Builds one SDK service per factoryId. Almost every case needs ConfigModule.config to be set
 * first. When it is null, Checks.error throws IllegalStateException.
 */
public final class ServiceFactory extends Lambda<Object> implements Function0<Object> {
    // Static fields - each is a singleton factory for a service
    public static final ServiceFactory FACTORY_0 = new ServiceFactory(0, 0);
    /**
     * Each instance differs only in its id, which matches the number in the field name (FACTORY_n
     * has id n). The object built is fixed by the matching case in invoke, and one instance is
     * shared by every holder of the field.
     */
    public static final ServiceFactory FACTORY_1 = new ServiceFactory(0, 1);
    public static final ServiceFactory FACTORY_2 = new ServiceFactory(0, 2);
    public static final ServiceFactory FACTORY_3 = new ServiceFactory(0, 3);
    public static final ServiceFactory FACTORY_4 = new ServiceFactory(0, 4);
    public static final ServiceFactory FACTORY_5 = new ServiceFactory(0, 5);
    public static final ServiceFactory FACTORY_6 = new ServiceFactory(0, 6);
    public static final ServiceFactory FACTORY_7 = new ServiceFactory(0, 7);
    public static final ServiceFactory FACTORY_8 = new ServiceFactory(0, 8);
    public static final ServiceFactory FACTORY_9 = new ServiceFactory(0, 9);
    public static final ServiceFactory FACTORY_10 = new ServiceFactory(0, 10);
    public static final ServiceFactory FACTORY_11 = new ServiceFactory(0, 11);
    public static final ServiceFactory FACTORY_12 = new ServiceFactory(0, 12);
    public static final ServiceFactory FACTORY_13 = new ServiceFactory(0, 13);
    public static final ServiceFactory FACTORY_14 = new ServiceFactory(0, 14);
    public static final ServiceFactory FACTORY_15 = new ServiceFactory(0, 15);
    public static final ServiceFactory FACTORY_16 = new ServiceFactory(0, 16);
    public static final ServiceFactory FACTORY_17 = new ServiceFactory(0, 17);
    public static final ServiceFactory FACTORY_18 = new ServiceFactory(0, 18);
    public static final ServiceFactory FACTORY_19 = new ServiceFactory(0, 19);
    /**
     * From id 20 the fields carry descriptive names; go by the case in invoke for what each
     * builds.
     */
    public static final ServiceFactory inboxRepository = new ServiceFactory(0, 20);
    public static final ServiceFactory appInfoProvider = new ServiceFactory(0, 21);
    /**
     * The case for id 22 builds an InstalledAppsInfo from a package manager wrapper and a context
     * component.
     */
    public static final ServiceFactory retryPolicy = new ServiceFactory(0, 22);
    public static final ServiceFactory credentialsStore = new ServiceFactory(0, 23);
    public static final ServiceFactory tokenUpdater = new ServiceFactory(0, 24);
    public static final ServiceFactory eventLogger = new ServiceFactory(0, 25);
    public static final ServiceFactory timeSource = new ServiceFactory(0, 26);
    public static final ServiceFactory topicRepository = new ServiceFactory(0, 27);
    public static final ServiceFactory notificationFactory = new ServiceFactory(0, 28);
    public static final ServiceFactory defaultNotificationFactory = new ServiceFactory(0, 29);

    // Selects which object invoke() builds
    public final int factoryId;

    /**
     * arity goes to Lambda as the function's parameter count; every instance here passes 0,
     * matching Function0's no-argument invoke. factoryId never changes after construction.
     */
    public ServiceFactory(int arity, int factoryId) {
        super(arity);
        this.factoryId = factoryId;
    }

    /**
     * invoke keeps no state: each call builds a fresh object for its id, so any sharing comes from
     * whoever caches the result, such as the Lazy in SdkGlobals that wraps FACTORY_0.
     */
    @Override
    public final Object invoke() {
        int id = factoryId;
        // result is only assigned on success paths, so every Checks.error path ends by returning
        // this null. Cases that build directly return their object and never touch it.
        Object result = null;
        switch (id) {
            case 0:
                {
                    // Id 0 assembles the PushClient. It reads no config itself, and every
                    // dependency is resolved before the constructor call.
                    Binding binding = ServiceModule.binding();
                    Logger pushLogger = PushModule.logger;
                    // The first read of SdkGlobals.logger runs SdkGlobals' static initializer,
                    // which takes the config logger only if init has already run.
                    Logger globalLogger = SdkGlobals.logger;
                    AppComponent appComponent = new AppComponent(binding, globalLogger);
                    MessageRepository messageRepository = (MessageRepository) ServiceModule.messageRepository.getValue();
                    MessageObserver messageObserver = new MessageObserver(messageRepository);
                    // task5 is wrapped twice: ChainedCallback 18 around it, then ChainedCallback
                    // 16 around that, and the outer one becomes the use case's callback.
                    ModuleTask task5 = new ModuleTask(1, null, 5);
                    ChainedCallback innerCallback = new ChainedCallback(18, task5);
                    ChainedCallback outerCallback = new ChainedCallback(16, innerCallback);
                    RemoteConfigRepository remoteConfigRepository =
                            (RemoteConfigRepository) ServiceModule.remoteConfigRepository.getValue();
                    JsonCodec codec = new JsonCodec();
                    JsonConverter converter = new JsonConverter(codec);
                    Logger tagLogger = PushModule.logger;
                    // The register-token use case is filled field by field after a no-argument
                    // construction; its logger is the PushModule logger tagged
                    // RegisterPushTokenUseCase.
                    ComponentHolder registerUseCase = new ComponentHolder();
                    registerUseCase.callback = outerCallback;
                    registerUseCase.converter = converter;
                    registerUseCase.configRepository = remoteConfigRepository;
                    registerUseCase.logger = tagLogger.withTag("RegisterPushTokenUseCase");
                    TokenManager tokenManager = (TokenManager) ServiceModule.tokenManager.getValue();
                    CredentialsStore credentials = (CredentialsStore) ServiceModule.credentialsStore.getValue();
                    // tokenBinding pairs the token manager with the credentials store, both
                    // resolved through ServiceModule just above.
                    Binding tokenBinding = new Binding(tokenManager, credentials);
                    SchedulerProvider scheduler = ServiceModule.scheduler();
                    TimeSource clock = (TimeSource) ServiceModule.timeSource.getValue();
                    ClientInfoRepository clientInfoRepository =
                            (ClientInfoRepository) ServiceModule.clientInfoRepository.getValue();
                    ModuleTask task1 = new ModuleTask(1, null, 1);
                    return new PushClient(task1, binding, appComponent, messageObserver, registerUseCase, tokenBinding,
                            scheduler, clock, clientInfoRepository);
                }
            case 1:
                {
                    // Id 1 builds an HttpClient over the shared request headers from
                    // NetworkModule, with the application context, network info and a logger.
                    RequestHeaders headers = (RequestHeaders) NetworkModule.requestHeaders.getValue();
                    SdkConfig config = ConfigModule.config;
                    Logger logger = config != null ? config.logger : new LogcatLogger("PushClientSdk", 1);
                    SdkConfig config2 = ConfigModule.config;
                    // Config is read again here and checked on its own. A null at this read ends
                    // in Checks.error even though the logger was already chosen.
                    if (config2 != null) {
                        // In this branch the context comes from the second read's config, which
                        // can differ from the one that supplied the logger if the field changed
                        // between reads.
                        Context applicationContext = config2.application.getApplicationContext();
                        NetworkInfo networkInfo = (NetworkInfo) ServiceModule.networkInfo.getValue();
                        result = new HttpClient(headers, applicationContext, networkInfo, logger, 219);
                    } else {
                        Checks.error("ConfigModule.init() must be called before accessing its members");
                    }
                    return result;
                }
            case 2:
                {
                    // Id 2 builds JSON request headers: a fixed client string, the app's package
                    // name, and a JSON content type with UTF-8 charset.
                    SdkConfig config = ConfigModule.config;
                    if (config != null) {
                        Context applicationContext = config.application.getApplicationContext();
                        String packageName = applicationContext.getPackageName();
                        result = new RequestHeaders("client_sdk/7.5.0", packageName, "application/json; charset=utf-8");
                    } else {
                        Checks.error("ConfigModule.init() must be called before accessing its members");
                    }
                    return result;
                }
            case 3:
                {
                    // Id 3 makes its own form-urlencoded headers instead of reusing
                    // NetworkModule's, then an HttpClient with them. Its last constructor argument
                    // is 91, where id 1 passes 219.
                    SdkConfig config = ConfigModule.config;
                    if (config != null) {
                        Context applicationContext = config.application.getApplicationContext();
                        String packageName = applicationContext.getPackageName();
                        RequestHeaders headers = new RequestHeaders("client_sdk/7.5.0", packageName,
                                "application/x-www-form-urlencoded; charset=utf-8");
                        // A null at this middle read only swaps in the logcat logger tagged
                        // PushClientSdk; it does not fail the case.
                        SdkConfig config2 = ConfigModule.config;
                        Logger logger = config2 != null ? config2.logger : new LogcatLogger("PushClientSdk", 1);
                        SdkConfig config3 = ConfigModule.config;
                        if (config3 != null) {
                            Context applicationContext2 = config3.application.getApplicationContext();
                            NetworkInfo networkInfo = (NetworkInfo) ServiceModule.networkInfo.getValue();
                            return new HttpClient(headers, applicationContext2, networkInfo, logger, 91);
                        }
                    }
                    // Reached when the first or the third config read finds null; on success the
                    // nested return skips it.
                    Checks.error("ConfigModule.init() must be called before accessing its members");
                    return result;
                }
            case 4:
                {
                    // Id 4 builds MessageSync. It gets the DAO from SdkDatabase's companion for
                    // the application context, not from ServiceModule.
                    SdkConfig config = ConfigModule.config;
                    if (config != null) {
                        Context applicationContext = config.application.getApplicationContext();
                        MessageDao dao = (MessageDao) SdkDatabase.Companion.getInstance(applicationContext).dao.getValue();
                        // Resolution runs push repository, remote API, clock, but the constructor
                        // takes the clock before the remote API.
                        PushRepository pushRepository = (PushRepository) ServiceModule.pushRepository.getValue();
                        RemoteApi remoteApi = (RemoteApi) ServiceModule.remoteApi.getValue();
                        TimeSource clock = (TimeSource) ServiceModule.timeSource.getValue();
                        result = new MessageSync(dao, pushRepository, clock, remoteApi);
                    } else {
                        Checks.error("ConfigModule.init() must be called before accessing its members");
                    }
                    return result;
                }
            case 5:
                {
                    // Id 5 passes the Application itself, not its application context, into
                    // PlatformWrapper with argument 3 for ApplicationRepository.
                    Logger logger = ServiceModule.logger;
                    SdkConfig config = ConfigModule.config;
                    if (config != null) {
                        Application application = config.application;
                        PlatformWrapper applicationWrapper = new PlatformWrapper(3, application);
                        result = new ApplicationRepository(applicationWrapper);
                    } else {
                        Checks.error("ConfigModule.init() must be called before accessing its members");
                    }
                    return result;
                }
            case 6:
                {
                    // Id 6 builds ClientInfoRepository in a fixed order: package manager wrapper,
                    // Callback 28, primary and secondary client-info DataStores, the JSON HTTP
                    // client, the task executor, then a context component. A null config at a
                    // later read stops the case after the earlier dependencies were already built.
                    Logger logger = ServiceModule.logger;
                    SdkConfig config = ConfigModule.config;
                    if (config != null) {
                        Context applicationContext = config.application.getApplicationContext();
                        // The package manager is wrapped with argument 4, the same wrapping id 22
                        // uses.
                        PackageManager packageManager = applicationContext.getPackageManager();
                        PlatformWrapper packageManagerWrapper = new PlatformWrapper(4, packageManager);
                        Callback callback = new Callback(28);
                        DataStores dataStores = DataStores.INSTANCE;
                        SdkConfig config2 = ConfigModule.config;
                        if (config2 != null) {
                            Context applicationContext2 = config2.application.getApplicationContext();
                            ReadOnlyProperty<Context, DataStore<Preferences>> primaryDelegate = DataStores.clientInfoPrimary;
                            KProperty[] properties = DataStores.properties;
                            // The DataStores come from property delegates read with properties[7]
                            // and properties[8]. ReadOnlyProperty.getValue takes the context as
                            // the receiver and the KProperty as the property being read.
                            DataStore primaryStore = (DataStore) primaryDelegate.getValue(applicationContext2, properties[7]);
                            SdkConfig config3 = ConfigModule.config;
                            if (config3 != null) {
                                Context applicationContext3 = config3.application.getApplicationContext();
                                DataStore secondaryStore =
                                        (DataStore) DataStores.clientInfoSecondary.getValue(applicationContext3, properties[8]);
                                ClientInfoStore clientInfoStore = new ClientInfoStore(primaryStore, secondaryStore);
                                HttpClient httpClient = (HttpClient) NetworkModule.jsonHttpClient.getValue();
                                SdkConfig config4 = ConfigModule.config;
                                if (config4 != null) {
                                    TaskExecutor configuredExecutor = config4.taskExecutor;
                                    // The config's own executor wins when set. Example:
                                    // config.taskExecutor null gives new TaskExecutor(23); a
                                    // non-null executor is used as is.
                                    TaskExecutor taskExecutor =
                                            configuredExecutor == null ? new TaskExecutor(23) : configuredExecutor;
                                    Binding httpBinding = new Binding(httpClient, taskExecutor);
                                    SdkConfig config5 = ConfigModule.config;
                                    if (config5 != null) {
                                        Context applicationContext4 = config5.application.getApplicationContext();
                                        Logger moduleLogger = ServiceModule.logger;
                                        // The context component gets its context by field
                                        // assignment after a no-argument construction, then is
                                        // wrapped in ChainedCallback 17.
                                        ContextComponent contextComponent = new ContextComponent();
                                        contextComponent.context = applicationContext4;
                                        ChainedCallback chainedCallback = new ChainedCallback(17, contextComponent);
                                        ModuleTask task2 = new ModuleTask(1, null, 2);
                                        SchedulerProvider scheduler = ServiceModule.scheduler();
                                        return new ClientInfoRepository(packageManagerWrapper, callback, clientInfoStore,
                                                httpBinding, chainedCallback, task2, scheduler);
                                    }
                                    // Each nested config read has its own failure path through
                                    // Checks.error.
                                    Checks.error("ConfigModule.init() must be called before accessing its members");
                                    return result;
                                }
                                Checks.error("ConfigModule.init() must be called before accessing its members");
                                return result;
                            }
                        }
                        // Reached when the second config read finds null; the outer else covers
                        // the first read.
                        Checks.error("ConfigModule.init() must be called before accessing its members");
                    } else {
                        Checks.error("ConfigModule.init() must be called before accessing its members");
                    }
                    return result;
                }
            case 7:
                {
                    // Id 7 builds PushRepository from the config endpoint wrapped in StringValue
                    // with argument 1, the shared callback, preferences over the application
                    // context, installation info and the remote API.
                    Logger logger = ServiceModule.logger;
                    SdkConfig config = ConfigModule.config;
                    if (config != null) {
                        String endpoint = config.endpoint;
                        StringValue endpointValue = new StringValue(endpoint, 1);
                        Callback callback = ServiceModule.callback();
                        SdkConfig config2 = ConfigModule.config;
                        if (config2 != null) {
                            Context applicationContext = config2.application.getApplicationContext();
                            // Objects.requireNonNull throws NullPointerException if
                            // getApplicationContext returns null, before ContextPreferences sees
                            // it.
                            ContextPreferences preferences =
                                    new ContextPreferences(Objects.requireNonNull(applicationContext), false);
                            InstallationInfo installationInfo = (InstallationInfo) ServiceModule.installationInfo.getValue();
                            RemoteApi remoteApi = (RemoteApi) ServiceModule.remoteApi.getValue();
                            result = new PushRepository(endpointValue, callback, preferences, installationInfo, remoteApi);
                        } else {
                            Checks.error("ConfigModule.init() must be called before accessing its members");
                        }
                    } else {
                        Checks.error("ConfigModule.init() must be called before accessing its members");
                    }
                    return result;
                }
            // Id 8 builds DefaultNetworkInfo over preferences made as in id 7, with false as the
            // second argument.
            case 8:
                {
                    Logger logger = ServiceModule.logger;
                    SdkConfig config = ConfigModule.config;
                    if (config != null) {
                        Context applicationContext = config.application.getApplicationContext();
                        ContextPreferences preferences =
                                new ContextPreferences(Objects.requireNonNull(applicationContext), false);
                        result = new DefaultNetworkInfo(preferences);
                    } else {
                        Checks.error("ConfigModule.init() must be called before accessing its members");
                    }
                    return result;
                }
            case 9:
                {
                    // Id 9 wraps the DataStore read with properties[0] in TokenState; ids 11 and
                    // 20 follow the same pattern with properties[1] and properties[2].
                    DataStores dataStores = DataStores.INSTANCE;
                    SdkConfig config = ConfigModule.config;
                    if (config != null) {
                        Context applicationContext = config.application.getApplicationContext();
                        DataStore store = (DataStore) DataStores.tokenStateStore.getValue(applicationContext, DataStores.properties[0]);
                        result = new TokenState(store);
                    } else {
                        Checks.error("ConfigModule.init() must be called before accessing its members");
                    }
                    return result;
                }
            case 10:
                {
                    // Id 10 needs no config: MessageRepository takes only ServiceModule's
                    // callback.
                    Callback callback = ServiceModule.callback();
                    return new MessageRepository(callback);
                }
            case 11:
                {
                    // Id 11 layers SettingsRepository over a SettingsStore that wraps the settings
                    // DataStore.
                    Logger logger = ServiceModule.logger;
                    DataStores dataStores = DataStores.INSTANCE;
                    SdkConfig config = ConfigModule.config;
                    if (config != null) {
                        Context applicationContext = config.application.getApplicationContext();
                        DataStore store = (DataStore) DataStores.settingsStore.getValue(applicationContext, DataStores.properties[1]);
                        SettingsStore settingsStore = new SettingsStore(store);
                        result = new SettingsRepository(settingsStore);
                    } else {
                        Checks.error("ConfigModule.init() must be called before accessing its members");
                    }
                    return result;
                }
            case 12:
                {
                    // Reading the two companion fields initializes the TokenManager and
                    // AppComponent classes if that has not happened yet. Id 12 then builds
                    // TokenManager from an AppComponent (context and 16) and the credentials
                    // store.
                    Object tokenCompanion = TokenManager.Companion;
                    Logger logger = ServiceModule.logger;
                    Object componentCompanion = AppComponent.Companion;
                    SdkConfig config = ConfigModule.config;
                    if (config != null) {
                        Context applicationContext = config.application.getApplicationContext();
                        AppComponent appComponent = new AppComponent(Objects.requireNonNull(applicationContext), 16);
                        CredentialsStore credentials = (CredentialsStore) ServiceModule.credentialsStore.getValue();
                        result = new TokenManager(appComponent, credentials);
                    } else {
                        Checks.error("ConfigModule.init() must be called before accessing its members");
                    }
                    return result;
                }
            case 13:
                {
                    // The report callback is created before the config check so it is ready to
                    // hand to ReportInvoker when a real reporter is found.
                    Callback reportCallback = new Callback(4);
                    SdkConfig config = ConfigModule.config;
                    if (config != null) {
                        Context applicationContext = config.application.getApplicationContext();
                        Logger logger = ServiceModule.logger;
                        DeviceInfo deviceInfo = (DeviceInfo) ServiceModule.deviceInfo.getValue();
                        // The tracer library is optional; fall back to a stub reporter when it cannot be loaded
                        try {
                            // Only the first public constructor of each class is used, so the call
                            // depends on its parameter order: the context and the package string
                            // for TracerLite, and the tracer for the crash report class.
                            Constructor[] tracerConstructors = TracerLite.class.getConstructors();
                            Object tracer = ((Constructor) ArraysKt.first(tracerConstructors))
                                    .newInstance(applicationContext, "com.example.pushclient");
                            // This static read sits inside the try, so a missing or failing tracer
                            // class throws here and is caught like any other error.
                            int crashReportConstant = TracerCrashReportLite.a_3;
                            Constructor[] reportConstructors = TracerCrashReportLite.class.getConstructors();
                            Object crashReport = ((Constructor) ArraysKt.first(reportConstructors)).newInstance(tracer);
                            Method[] methods = TracerCrashReportLite.class.getMethods();
                            // The first public method named report with two parameters is taken.
                            // If none matches, the NoSuchElementException below is caught too and
                            // the stub is used.
                            for (Method method : methods) {
                                if (Intrinsics.areEqual(method.getName(), "report") && method.getParameterTypes().length == 2) {
                                    logger.info("Using real crash reporter");
                                    ReportInvoker invoker = new ReportInvoker(reportCallback, method, crashReport);
                                    return new CrashReporter(invoker, deviceInfo);
                                }
                            }
                            throw new NoSuchElementException("Array contains no element matching the predicate.");
                        } catch (Throwable error) {
                            logger.info("Using stub crash reporter");
                            result = new StubCrashReporter(0);
                        }
                    } else {
                        Checks.error("ConfigModule.init() must be called before accessing its members");
                    }
                    return result;
                }
            case 14:
                {
                    // Id 14 delegates to InstallationInfoFactory.create with the application
                    // context and the module logger.
                    InstallationInfoFactory factory = InstallationInfoFactory.INSTANCE;
                    SdkConfig config = ConfigModule.config;
                    if (config != null) {
                        Context applicationContext = config.application.getApplicationContext();
                        result = factory.create(applicationContext, ServiceModule.logger);
                    } else {
                        Checks.error("ConfigModule.init() must be called before accessing its members");
                    }
                    return result;
                }
            // Ids 15 and 26 need neither config nor dependencies and build a fresh object on each
            // call.
            case 15:
                return new TaskScheduler();
            case 16:
                {
                    // Id 16 resolves the remote API before checking config, so that dependency is
                    // built even when the case then fails. The external apps store is a
                    // ComponentHolder made from the context and a fixed store name.
                    RemoteApi remoteApi = (RemoteApi) ServiceModule.remoteApi.getValue();
                    SdkConfig config = ConfigModule.config;
                    if (config != null) {
                        Context applicationContext = config.application.getApplicationContext();
                        ComponentHolder externalAppsStore =
                                new ComponentHolder(applicationContext, "vkpns_client_external_apps_config");
                        result = new ExternalAppsConfig(remoteApi, externalAppsStore);
                    } else {
                        Checks.error("ConfigModule.init() must be called before accessing its members");
                    }
                    return result;
                }
            case 17:
                {
                    // Id 17 builds RemoteApi over the form HTTP client. The constructor takes the
                    // form client before network info, the reverse of the order they are resolved.
                    SdkConfig config = ConfigModule.config;
                    if (config != null) {
                        Context applicationContext = config.application.getApplicationContext();
                        NetworkInfo networkInfo = (NetworkInfo) ServiceModule.networkInfo.getValue();
                        HttpClient formClient = (HttpClient) NetworkModule.formHttpClient.getValue();
                        DeviceInfo deviceInfo = (DeviceInfo) ServiceModule.deviceInfo.getValue();
                        InstallationInfo installationInfo = (InstallationInfo) ServiceModule.installationInfo.getValue();
                        result = new RemoteApi(applicationContext, formClient, networkInfo, deviceInfo, installationInfo);
                    } else {
                        Checks.error("ConfigModule.init() must be called before accessing its members");
                    }
                    return result;
                }
            case 18:
                {
                    Logger logger = ServiceModule.logger;
                    // The result of this first getConfig() call is discarded. It only triggers the
                    // Checks.error check before any dependency is resolved.
                    ConfigModule.getConfig();
                    Object componentCompanion = AppComponent.Companion;
                    // Each getConfig call re-reads the volatile field, so the context and the
                    // project id can come from different configs if the field is replaced in
                    // between. This AppComponent takes a context and a project id, unlike the ones
                    // in ids 0 and 12.
                    Context applicationContext = ConfigModule.getConfig().application.getApplicationContext();
                    String projectId = ConfigModule.getConfig().projectId;
                    AppComponent appComponent = new AppComponent(applicationContext, projectId);
                    // ModuleTask 3 and 4 go to RemoteConfigSource with the AppComponent and the
                    // remote API; RemoteConfigRepository only wraps the source.
                    ModuleTask task3 = new ModuleTask(1, null, 3);
                    ModuleTask task4 = new ModuleTask(1, null, 4);
                    RemoteApi remoteApi = (RemoteApi) ServiceModule.remoteApi.getValue();
                    RemoteConfigSource source = new RemoteConfigSource(appComponent, task3, task4, remoteApi);
                    return new RemoteConfigRepository(source);
                }
            case 19:
                {
                    // Id 19 builds DeviceInfo from the application context, which requireNonNull
                    // checks first.
                    SdkConfig config = ConfigModule.config;
                    if (config != null) {
                        Context applicationContext = config.application.getApplicationContext();
                        result = new DeviceInfo(Objects.requireNonNull(applicationContext));
                    } else {
                        Checks.error("ConfigModule.init() must be called before accessing its members");
                    }
                    return result;
                }
            case 20:
                {
                    Logger logger = ServiceModule.logger;
                    DataStores dataStores = DataStores.INSTANCE;
                    SdkConfig config = ConfigModule.config;
                    if (config != null) {
                        Context applicationContext = config.application.getApplicationContext();
                        DataStore store = (DataStore) DataStores.inboxStore.getValue(applicationContext, DataStores.properties[2]);
                        InboxStore inboxStore = new InboxStore(store);
                        result = new InboxRepository(inboxStore);
                    } else {
                        Checks.error("ConfigModule.init() must be called before accessing its members");
                    }
                    return result;
                }
            case 21:
                {
                    // Id 21 passes the application context straight to AppInfoProvider, with no
                    // requireNonNull check.
                    SdkConfig config = ConfigModule.config;
                    if (config != null) {
                        Context applicationContext = config.application.getApplicationContext();
                        result = new AppInfoProvider(applicationContext);
                    } else {
                        Checks.error("ConfigModule.init() must be called before accessing its members");
                    }
                    return result;
                }
            case 22:
                {
                    // Id 22 pairs the package manager wrapper with a ContextComponent built from
                    // the checked context and false.
                    Logger logger = ServiceModule.logger;
                    SdkConfig config = ConfigModule.config;
                    if (config != null) {
                        Context applicationContext = config.application.getApplicationContext();
                        PackageManager packageManager = applicationContext.getPackageManager();
                        PlatformWrapper packageManagerWrapper = new PlatformWrapper(4, packageManager);
                        SdkConfig config2 = ConfigModule.config;
                        if (config2 != null) {
                            Context applicationContext2 = config2.application.getApplicationContext();
                            ContextComponent contextComponent =
                                    new ContextComponent(Objects.requireNonNull(applicationContext2), false);
                            result = new InstalledAppsInfo(packageManagerWrapper, contextComponent);
                        } else {
                            Checks.error("ConfigModule.init() must be called before accessing its members");
                        }
                    } else {
                        Checks.error("ConfigModule.init() must be called before accessing its members");
                    }
                    return result;
                }
            case 23:
                {
                    DataStores dataStores = DataStores.INSTANCE;
                    SdkConfig config = ConfigModule.config;
                    if (config != null) {
                        Context applicationContext = config.application.getApplicationContext();
                        ReadOnlyProperty<Context, DataStore<Preferences>> primaryDelegate = DataStores.credentialsPrimary;
                        KProperty[] properties = DataStores.properties;
                        // Credentials need two config reads, one per store. A null at either read
                        // falls through to the single Checks.error below.
                        DataStore primaryStore = (DataStore) primaryDelegate.getValue(applicationContext, properties[4]);
                        SdkConfig config2 = ConfigModule.config;
                        if (config2 != null) {
                            Context applicationContext2 = config2.application.getApplicationContext();
                            DataStore secondaryStore =
                                    (DataStore) DataStores.credentialsSecondary.getValue(applicationContext2, properties[5]);
                            // Example: a config present at both reads yields
                            // CredentialsStore(primary from properties[4], secondary from
                            // properties[5]). Since init never stores null, the second read fails
                            // only if the public field was cleared directly, and then the primary
                            // store has already been read.
                            return new CredentialsStore(primaryStore, secondaryStore);
                        }
                    }
                    Checks.error("ConfigModule.init() must be called before accessing its members");
                    return result;
                }
            case 24:
                {
                    // Id 24 builds TokenUpdater from the config endpoint alone, wrapped in
                    // StringValue with argument 1 as in id 7.
                    Logger logger = ServiceModule.logger;
                    SdkConfig config = ConfigModule.config;
                    if (config != null) {
                        String endpoint = config.endpoint;
                        StringValue endpointValue = new StringValue(endpoint, 1);
                        result = new TokenUpdater(endpointValue);
                    } else {
                        Checks.error("ConfigModule.init() must be called before accessing its members");
                    }
                    return result;
                }
            case 25:
                {
                    // Id 25 needs no config. Each invoke creates a new EventLogger and adds it as
                    // a listener on the module logger, so repeated uncached calls register one
                    // listener per call.
                    Logger logger = ServiceModule.logger;
                    CoroutineDispatcher dispatcher = Dispatchers.getDefault();
                    CoroutineDispatcher ioDispatcher = Dispatchers.getIO();
                    EventLogger eventLogger = new EventLogger();
                    logger.addListener(eventLogger);
                    return eventLogger;
                }
            case 26:
                return new TimeSource();
            case 27:
                {
                    // Id 27 resolves the JSON HTTP client, and the credentials store when config
                    // is set, before returning a TopicRepository built with no arguments; those
                    // dependencies are built as side effects.
                    HttpClient httpClient = (HttpClient) NetworkModule.jsonHttpClient.getValue();
                    if (ConfigModule.config != null) {
                        CoroutineDispatcher dispatcher = Dispatchers.getDefault();
                        CoroutineDispatcher ioDispatcher = Dispatchers.getIO();
                        CredentialsStore credentials = (CredentialsStore) ServiceModule.credentialsStore.getValue();
                        Logger logger = ServiceModule.logger;
                        TopicRepository repository = new TopicRepository();
                        logger.withTag("TopicRepo");
                        result = repository;
                    } else {
                        Checks.error("ConfigModule.init() must be called before accessing its members");
                    }
                    return result;
                }
            case 28:
                {
                    // Id 28 builds NotificationFactory over the remote config repository.
                    RemoteConfigRepository repository =
                            (RemoteConfigRepository) ServiceModule.remoteConfigRepository.getValue();
                    return new NotificationFactory(repository);
                }
            default:
                {
                    // Id 29 and any id outside 0 to 28 land here and build the same
                    // NotificationFactory as id 28, so an unknown id never fails.
                    RemoteConfigRepository repository =
                            (RemoteConfigRepository) ServiceModule.remoteConfigRepository.getValue();
                    return new NotificationFactory(repository);
                }
        }
    }
}

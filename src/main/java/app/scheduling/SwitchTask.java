/*
 * Acts as one Function0 whose invoke runs the branch picked by variant, casting the two referred
 * objects to whatever that branch needs. The largest branch, variant 3, saves a metrics event into
 * SQLite and trims the table. On the repository's first save it also starts its background queue
 * and makes sure a periodic upload job is scheduled with the JobScheduler. Other branches build a
 * datastore file path, the metrics repository, logger variants, a device-id query cursor,
 * rewrapped outcomes, a TLS socket factory and a cached trust-manager holder. Any throwable,
 * checked ones included, leaves invoke unchanged through rethrow.
 */
package app.scheduling;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.PersistableBundle;

import androidx.datastore.preferences.PreferenceDataStoreSingletonDelegate;

import async.AsyncRunner;
import callbacks.SwitchCallback;
import common.Outcome;
import components.Component;
import database.DatabaseHolder;
import dispatch.QueueExecutor;
import dispatch.QueuedTask;
import dispatch.TaskQueue;
import events.MetricsEvent;
import events.MetricsException;
import executors.TaskExecutor;
import formatting.TextFormat;
import functions.Binding;
import source.DeviceIdSource;
import app.identity.SharedIdentityUtils;
import app.info.Logger2;
import kotlin.Lazy;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.Charsets;
import kotlin.time.Duration;
import kotlin.time.DurationUnit;
import kotlin.time.DurationUnitKt;
import metrics.JobContext;
import metrics.MetricsModule;
import metrics.MetricsRepository;
import metrics.MetricsSender;
import metrics.MetricsStore;
import metrics.RepositoryCallback;
import requests.Request;
import responses.Response;
import serialization.EventSerializer;
import settings.Setting;
import tasks.TaskHolder;
import tasks.TaskRequest;
import threads.BackgroundExecutor;
import threads.ExecutorLocks;
import threads.ExecutorRegistry;
import time.TimeSpan;
import tls.TlsCacheKey;
import tls.TlsConfig;
import tls.TrustManagerHolder;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;

import ru.rustore.sdk.metrics.internal.presentation.SendMetricsEventJobService;

/** Runs one of several small tasks, chosen by {@link #variant}. */
public final class SwitchTask extends Lambda<Object> implements Function0<Object> {
    /**
     * Selects the branch taken in invoke. Values outside 0 to 11 run the default branch.
     */
    public final int variant;
    /**
     * Second input of the three-argument constructor but the first of the two-argument one; for
     * example the MetricsEvent in variant 3 or the TrustManagerHolder in variant 11.
     */
    public final Object referredMutator;
    /**
     * First input of the three-argument constructor but the Context in the two-argument one; for
     * example the MetricsRepository in variant 3 or the TlsConfig in the default branch.
     */
    public final Object referredRetriever;

    /**
     * Fixes variant 2, which builds a MetricsRepository; the module goes into referredMutator and
     * the context into referredRetriever, the reverse of the three-argument form.
     */
    public SwitchTask(MetricsModule metricsModule, Context context) {
        super(0);
        this.variant = 2;
        this.referredMutator = metricsModule;
        this.referredRetriever = context;
    }

    /**
     * Argument order is retriever first, then mutator. Each variant casts them to its own types,
     * and a mismatch throws ClassCastException from invoke.
     */
    public SwitchTask(int i, Object obj, Object obj2) {
        super(0);
        this.variant = i;
        this.referredRetriever = obj;
        this.referredMutator = obj2;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        try {
            int i = this.variant;
            switch (i) {
                case 0: {
                    Context context = (Context) this.referredRetriever;
                    // Example: a delegate name of settings resolves to
                    // datastore/settings.preferences_pb under the application context's files
                    // directory.
                    String name = ((PreferenceDataStoreSingletonDelegate) this.referredMutator).name.concat(".preferences_pb");
                    return new File(context.getApplicationContext().getFilesDir(), "datastore/".concat(name));
                }
                case 1:
                    // Hands the request to the holder's executor and returns Unit, so the caller
                    // gets no result from the task itself.
                    TaskHolder taskHolder = (TaskHolder) this.referredRetriever;
                    ((TaskExecutor) taskHolder.executor).execute((TaskRequest) this.referredMutator);
                    return Unit.INSTANCE;
                case 2:
                    MetricsModule metricsModule = (MetricsModule) this.referredMutator;
                    // Calling sender.getValue() resolves the module's lazy sender now, when the
                    // repository is built, rather than on first send.
                    return new MetricsRepository(new MetricsStore(metricsModule.storage, new Setting(6)), new JobContext((Context) this.referredRetriever), (MetricsSender) metricsModule.sender.getValue(), metricsModule.dispatcher);
                case 3: {
                    MetricsRepository repository = (MetricsRepository) this.referredRetriever;
                    // The database sits behind two store layers: the repository's store, then its
                    // delegate store, whose DatabaseHolder keeps the SQLiteDatabase in a Lazy that
                    // opens on first getValue.
                    MetricsStore outerStore = (MetricsStore) repository.store;
                    MetricsEvent metricsEvent = (MetricsEvent) this.referredMutator;
                    MetricsStore innerStore = (MetricsStore) outerStore.delegate;
                    innerStore.getClass();
                    // A fresh random UUID keys each row, so saving the same event twice stores two
                    // rows.
                    String uuid = UUID.randomUUID().toString();
                    uuid.getClass();
                    // The event is stored as the UTF-8 bytes of its serialized string.
                    byte[] bytes = EventSerializer.serialize(metricsEvent).getBytes(Charsets.UTF_8);
                    bytes.getClass();
                    Lazy lazyValue = (Lazy) ((DatabaseHolder) innerStore.delegate).database;
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("uuid", uuid);
                    contentValues.put("metrics_event", bytes);
                    long insert;
                    // An exception from the insert or the trim skips setTransactionSuccessful, so
                    // ending the transaction rolls both back.
                    try {
                        ((SQLiteDatabase) lazyValue.getValue()).beginTransactionNonExclusive();
                        insert = ((SQLiteDatabase) lazyValue.getValue()).insert("metrics_event_table", null, contentValues);
                        // Keep only the newest 1000 events
                        ((SQLiteDatabase) lazyValue.getValue()).execSQL("DELETE FROM metrics_event_table\nWHERE _id NOT IN (\n    SELECT _id FROM metrics_event_table\n    ORDER BY _id DESC LIMIT 1000\n)");
                        ((SQLiteDatabase) lazyValue.getValue()).setTransactionSuccessful();
                    } catch (Throwable th) {
                        // Wraps the cause in MetricsException; the finally still ends the
                        // transaction, which rolls back because it was never marked successful.
                        try {
                            throw new MetricsException("Interaction with database failed", th);
                        } finally {
                            ((SQLiteDatabase) lazyValue.getValue()).endTransaction();
                        }
                    }
                    ((SQLiteDatabase) lazyValue.getValue()).endTransaction();
                    // SQLiteDatabase.insert reports failure as -1 rather than throwing, so this
                    // check turns that result into a MetricsException after the transaction has
                    // already closed.
                    if (insert == -1L) {
                        throw new MetricsException("Saving error " + TextFormat.describe(uuid), null);
                    }
                    // The first successful save starts the queue and checks the upload job, and
                    // the flag set at the end of this block skips both on later saves; if anything
                    // in between throws, the flag stays false and the next save tries again.
                    if (!repository.scheduled) {
                        SwitchCallback switchCallback = new SwitchCallback(7, repository);
                        TaskQueue taskQueue = new TaskQueue(switchCallback);
                        Lazy primaryExecutor = ExecutorRegistry.primary;
                        synchronized (ExecutorLocks.LOCK) {
                        }
                        BackgroundExecutor backgroundExecutor = (BackgroundExecutor) ExecutorRegistry.background.getValue();
                        backgroundExecutor.getClass();
                        // Starts the repository's task queue on the shared background executor,
                        // with two RepositoryCallback instances built on the same repository.
                        AsyncRunner.run(new QueueExecutor(taskQueue, backgroundExecutor), new RepositoryCallback(repository, 0), new RepositoryCallback(repository, 1));
                        Context context = ((JobContext) repository.jobContext).context;
                        // getClass turns a null system service into a NullPointerException before
                        // the cast.
                        Object systemService = context.getSystemService(JobScheduler.class);
                        systemService.getClass();
                        JobScheduler jobScheduler = (JobScheduler) systemService;
                        List<JobInfo> allPendingJobs = jobScheduler.getAllPendingJobs();
                        allPendingJobs.getClass();
                        JobInfo existingJob = null;
                        // Looks for a pending job under the fixed id this code schedules with; the
                        // first match wins.
                        for (JobInfo pendingJob : allPendingJobs) {
                            if (pendingJob.getId() == 88123556) {
                                existingJob = pendingJob;
                                break;
                            }
                        }
                        // Schedules when no job with that id is pending or when its extras hold a
                        // job_config_version below 1. A job without that extra reads 0 and is
                        // replaced, since scheduling under the same id replaces the pending job.
                        if (existingJob == null || existingJob.getExtras().getInt("job_config_version", 0) < 1) {
                            ComponentName componentName = new ComponentName(context, SendMetricsEventJobService.class);
                            List<JobInfo> allPendingJobs2 = jobScheduler.getAllPendingJobs();
                            allPendingJobs2.getClass();
                            // Counts pending jobs whose service is the upload job service,
                            // including the old job if present. The increment check throws
                            // ArithmeticException if the count wraps past Integer.MAX_VALUE.
                            int pendingJobsCount = 0;
                            if (!(allPendingJobs2 instanceof Collection) || !allPendingJobs2.isEmpty()) {
                                Iterator<JobInfo> it = allPendingJobs2.iterator();
                                while (it.hasNext()) {
                                    if (Intrinsics.areEqual(it.next().getService(), componentName) && ++pendingJobsCount < 0) {
                                        throw new ArithmeticException("Count overflow has happened.");
                                    }
                                }
                            }
                            JobInfo.Builder builder = new JobInfo.Builder(88123556, componentName);
                            // Job period: 1440 minutes, encoded as a span and converted to milliseconds
                            Duration.Companion spanCompanion = Duration.Companion;
                            int parsedMinutes = Integer.parseInt("1440");
                            DurationUnit spanUnit = DurationUnit.MINUTES;
                            long encoded;
                            // MINUTES orders after SECONDS, so this branch is skipped for the
                            // 1440-minute period.
                            if (spanUnit.compareTo(DurationUnit.SECONDS) <= 0) {
                                encoded = TimeUnit.NANOSECONDS.convert(parsedMinutes, TimeUnit.MINUTES) << 1;
                            } else {
                                long minutes = parsedMinutes;
                                TimeUnit sourceUnit = TimeUnit.MINUTES;
                                TimeUnit targetUnit = TimeUnit.NANOSECONDS;
                                // 1440 lies within these bounds, so the period becomes
                                // 86,400,000,000,000 nanoseconds shifted left one bit, giving
                                // 172,800,000,000,000 with low bit 0.
                                if (-76861433L <= minutes && minutes <= 76861433L) {
                                    encoded = targetUnit.convert(minutes, sourceUnit) << 1;
                                } else if (spanUnit.compareTo(DurationUnit.MILLISECONDS) >= 0) {
                                    long sign = Long.signum(minutes);
                                    long magnitude = Math.abs(minutes < -9223372036854775807L ? -9223372036854775807L : minutes);
                                    long millis;
                                    if (magnitude == 0L) {
                                        millis = 0L;
                                    } else if (magnitude == 1L) {
                                        millis = 60000L;
                                    } else {
                                        // Estimates the product's bit length from leading zeros.
                                        // Below 63 bits the multiply cannot overflow; at 63 it
                                        // still fits a long but is clamped to the cap; above 63
                                        // the cap is used directly.
                                        int bits = 128 - Long.numberOfLeadingZeros(magnitude) - Long.numberOfLeadingZeros(60000L);
                                        if (bits < 63) {
                                            millis = magnitude * 60000L;
                                        } else if (bits <= 63) {
                                            millis = magnitude * 60000L;
                                            if (millis > 4611686018427387903L) {
                                                millis = 4611686018427387903L;
                                            }
                                        } else {
                                            millis = 4611686018427387903L;
                                        }
                                    }
                                    encoded = SharedIdentityUtils.encodeTagged(sign * millis);
                                } else {
                                    long converted = TimeUnit.MILLISECONDS.convert(minutes, sourceUnit);
                                    encoded = SharedIdentityUtils.encodeTagged(converted < -4611686018427387903L ? -4611686018427387903L
                                            : converted > 4611686018427387903L ? 4611686018427387903L : converted);
                                }
                            }
                            long negativeInfinite = TimeSpan.NEGATIVE_INFINITE;
                            long positiveInfinite = TimeSpan.POSITIVE_INFINITE;
                            // The low bit tags the unit, 0 for a nanosecond value and 1 for a
                            // millisecond value, and the remaining bits hold the value.
                            int unitBit = (int) encoded & 1;
                            long periodMillis;
                            // A finite millisecond-tagged value only needs the tag shifted out.
                            if (unitBit == 1 && encoded != positiveInfinite && encoded != negativeInfinite) {
                                periodMillis = encoded >> 1;
                            } else {
                                DurationUnit millisUnit = DurationUnit.MILLISECONDS;
                                // The two infinite spans map to Long.MAX_VALUE and Long.MIN_VALUE.
                                if (encoded == positiveInfinite) {
                                    periodMillis = Long.MAX_VALUE;
                                } else if (encoded == negativeInfinite) {
                                    periodMillis = Long.MIN_VALUE;
                                } else {
                                    // For 1440 minutes, 172,800,000,000,000 >> 1 gives
                                    // 86,400,000,000,000 nanoseconds, which converts to 86,400,000
                                    // milliseconds (24 hours) for setPeriodic.
                                    long value = encoded >> 1;
                                    DurationUnit valueUnit = unitBit == 0 ? DurationUnit.NANOSECONDS : millisUnit;
                                    periodMillis = TimeUnit.MILLISECONDS.convert(value, DurationUnitKt.toTimeUnit(valueUnit));
                                }
                            }
                            // The job repeats with that period, requires network type 1 and is
                            // persisted so it survives a device reboot.
                            JobInfo.Builder configuredBuilder = builder.setPeriodic(periodMillis).setRequiredNetworkType(1)
                                    .setPersisted(true);
                            PersistableBundle persistableBundle = new PersistableBundle();
                            // The extras carry the job count and version 1, which the check above
                            // treats as current, so the next check leaves this job alone.
                            persistableBundle.putInt("pending_jobs_count", pendingJobsCount);
                            persistableBundle.putInt("job_config_version", 1);
                            jobScheduler.schedule(configuredBuilder.setExtras(persistableBundle).build());
                        }
                        // Set even when a current job was already pending, so the scheduler is
                        // queried only on the repository's first successful save.
                        repository.scheduled = true;
                    }
                    return Unit.INSTANCE;
                }
                case 4:
                    SendMetricsEventJobService sendMetricsEventJobService = (SendMetricsEventJobService) this.referredRetriever;
                    JobParameters jobParameters = (JobParameters) this.referredMutator;
                    // Reports the job finished, with no reschedule requested, only while the
                    // service has not been stopped.
                    if (!sendMetricsEventJobService.stopped) {
                        sendMetricsEventJobService.jobFinished(jobParameters, false);
                    }
                    return Unit.INSTANCE;
                case 5:
                    return ((Logger2) this.referredRetriever).withContext((DatabaseHolder) this.referredMutator);
                case 6:
                    // Queries the URI for the single device_id_column projection, with no
                    // selection, sort order or cancellation signal; the cursor, which
                    // ContentResolver may return as null, is handed back as is.
                    return ((DeviceIdSource) this.referredRetriever).context.getContentResolver().query((Uri) this.referredMutator, new String[]{"device_id_column"}, null, null, null, null);
                // Only enqueues the task; nothing in this branch runs it.
                case 7:
                    ((TaskQueue) ((QueueExecutor) this.referredRetriever).queue).enqueue((QueuedTask) this.referredMutator);
                    return Unit.INSTANCE;
                case 8:
                    // Derives a logger tagged with the component's own tag.
                    return ((Logger2) this.referredRetriever).withTag(((Component) this.referredMutator).tag());
                case 9:
                    // Applies the binding to the request, then wraps the raw value of the returned
                    // Outcome in a new Outcome.
                    Object obj = ((Outcome) ((Binding) this.referredRetriever).apply((Request) this.referredMutator)).value;
                    return new Outcome(obj);
                case 10:
                    // Same as variant 9, except the binding receives the response's payload rather
                    // than the response itself.
                    Object obj2 = ((Outcome) ((Binding) this.referredRetriever).apply(((Response) this.referredMutator).payload)).value;
                    return new Outcome(obj2);
                case 11:
                    Setting defaultSetting = TlsConfig.DEFAULT_SETTING;
                    Logger2 logger2 = (Logger2) this.referredRetriever;
                    logger2.getClass();
                    SSLContext sSLContext = null;
                    try {
                        // Prefers TLSv1.3; if no provider offers it, the exception is swallowed
                        // and the generic TLS protocol is tried next.
                        sSLContext = SSLContext.getInstance("TLSv1.3");
                        sSLContext.getClass();
                    } catch (NoSuchAlgorithmException unused) {
                    }
                    if (sSLContext == null) {
                        try {
                            sSLContext = SSLContext.getInstance("TLS");
                        } catch (NoSuchAlgorithmException e) {
                            // Only a missing generic TLS aborts: it is logged as a warning and
                            // surfaces as a checked IOException, which rethrow lets out of invoke.
                            logger2.warn(e, "TLS algorithm not available");
                            throw new IOException("Failed to create SSL context", e);
                        }
                        sSLContext.getClass();
                    }
                    TrustManagerHolder trustManagerHolder = (TrustManagerHolder) this.referredMutator;
                    // Initializes with an empty key-manager array, so no client certificate is
                    // offered, plus the holder's single trust manager and a new SecureRandom.
                    sSLContext.init(new KeyManager[0], new X509TrustManager[]{trustManagerHolder.trustManager}, new SecureRandom());
                    return sSLContext.getSocketFactory();
                default:
                    TlsConfig tlsConfig = (TlsConfig) this.referredRetriever;
                    // The cache key combines the application context with the config's source and
                    // variant, so configs differing in any of these get separate holders; a null
                    // application context throws here.
                    TlsCacheKey tlsCacheKey = new TlsCacheKey(Objects.requireNonNull(tlsConfig.context.getApplicationContext()), tlsConfig.source, tlsConfig.variant);
                    TlsConfig tlsConfig2 = (TlsConfig) this.referredRetriever;
                    Logger2 logger22 = (Logger2) this.referredMutator;
                    ConcurrentHashMap concurrentHashMap = TlsConfig.CACHE;
                    TrustManagerHolder holder;
                    // Lookup and insert run under the map's own monitor, so concurrent callers of
                    // this branch with equal keys collect certificates once and share one holder.
                    synchronized (concurrentHashMap) {
                        holder = (TrustManagerHolder) concurrentHashMap.get(tlsCacheKey);
                        if (holder == null) {
                            Set certificates = TlsConfig.collectCertificates(tlsConfig2);
                            holder = new TrustManagerHolder(certificates, tlsConfig2.source, logger22);
                            concurrentHashMap.put(tlsCacheKey, holder);
                        }
                    }
                    return holder;
            }
        } catch (Throwable th2) {
            // Everything thrown, including MetricsException and IOException, passes through
            // rethrow, so callers see the original throwable rather than a wrapper.
            throw rethrow(th2);
        }
    }

    // Rethrows any throwable, checked or not, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

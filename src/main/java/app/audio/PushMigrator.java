/*
 * Moves shared-wallet push messaging into a migrated state kept in the shared_privacy preferences
 * and posts shared-wallet notifications once that state is set. migrate stores version 1 and
 * registers FCM and RuStore tokens through initPush, while resetPush stores version 0, wipes
 * stored push data and notifications, and marks the registrations for cleanup. cleanupPush deletes
 * the marked tokens asynchronously; its completion listeners receive an AtomicInteger that
 * completeCleanupStep counts down, and the static pushCleanupRunning flag stops a second run from
 * starting meanwhile. showSharedNotification reads wallet names from shared_push and records each
 * posted event id in shared_push_seen.
 */
package app.audio;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.TokenFetchTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import app.base.QueryBase;
import app.handlers.EventHandler;
import checks.Checks;
import app.notifications.NotificationChannels;
import app.notifications.TokenHandler;

import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import org.json.JSONException;
import org.json.JSONObject;

import ru.obvovex.family_budget.MainActivity;
import ru.obvovex.family_budget.R;
import ru.rustore.sdk.core.tasks.TaskCompleter;
import ru.rustore.sdk.pushclient.RuStorePushClient;
import ru.rustore.sdk.pushclient.internal.PushClientState;
import ru.rustore.sdk.pushclient.internal.TokenJob;
import ru.rustore.sdk.pushclient.internal.TokenStore;

public final class PushMigrator {
    /**
     * Shared instance; the synchronized methods below lock on whichever instance they are called
     * on.
     */
    public static final PushMigrator INSTANCE = new PushMigrator();
    public static MethodChannel sharedAccessChannel;
    /**
     * Set when a cleanup run starts and cleared only by completeCleanupStep.
     */
    public static boolean pushCleanupRunning;

    // Counts one cleanup step down; the last finished step clears the running flag.
    public static final void completeCleanupStep(AtomicInteger pendingSteps) {
        // Only the decrement that reaches exactly zero clears the flag: starting from 2, the
        // second call clears it, and a further call goes to -1 with no effect.
        if (pendingSteps.decrementAndGet() == 0) {
            pushCleanupRunning = false;
        }
    }

    public static boolean isMigrated(Context context) {
        // A missing key reads as 0, so a fresh install and a reset state both count as not
        // migrated.
        return context.getSharedPreferences("shared_privacy", 0).getInt("version", 0) == 1;
    }

    /**
     * Posts at most one notification per eventId, and only after migration. Values for which
     * StringsKt.isBlank holds count as missing. Synchronized so the seen-check and the seen-record cannot
     * interleave for a duplicate push.
     */
    public final synchronized void showSharedNotification(Context context, Map<String, String> data) {
        if (!PushMigrator.isMigrated(context)) {
            return;
        }
        String eventIdValue = data.get("eventId");
        // eventId and walletId must both be present and not blank; if either is missing the method
        // returns without posting.
        if (eventIdValue != null) {
            String eventId = StringsKt.isBlank(eventIdValue) ? null : eventIdValue;
            if (eventId != null) {
                String walletIdValue = data.get("walletId");
                if (walletIdValue != null) {
                    String walletId = StringsKt.isBlank(walletIdValue) ? null : walletIdValue;
                    if (walletId != null) {
                        SharedPreferences sharedPreferences = context.getSharedPreferences("shared_push_seen", 0);
                        // A key already in shared_push_seen means the event was posted before, so
                        // a repeated push is dropped.
                        if (sharedPreferences.contains(eventId)) {
                            return;
                        }
                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NotificationManager.class);
                        // Without notification permission the event is not marked seen, so a later
                        // redelivery can still post it.
                        if (PaymentReminders.INSTANCE.canPostNotifications(context)) {
                            // Channels exist only from API 26; creating a channel that already
                            // exists keeps the user's settings, which is why its importance is
                            // read back afterwards.
                            if (Build.VERSION.SDK_INT >= 26) {
                                NotificationChannels.doNothing();
                                NotificationChannel channel = NotificationChannels.createSharedWalletsChannel();
                                NotificationChannels.hideFromLockscreen(channel);
                                NotificationChannels.setSharedWalletsDescription(channel);
                                notificationManager.createNotificationChannel(channel);
                                NotificationChannel existingChannel = NotificationChannels.findSharedWalletsChannel(notificationManager);
                                // Importance 0 (IMPORTANCE_NONE) means the channel is blocked, so
                                // the event is dropped without being marked seen.
                                if (existingChannel != null && existingChannel.getImportance() == 0) {
                                    return;
                                }
                            }
                            // Wallet names are a JSON object keyed by walletId; a missing or null
                            // value falls back to an empty object, and optString then yields an
                            // empty name.
                            String walletNamesJson = context.getSharedPreferences("shared_push", 0).getString("walletNames", "{}");
                            if (walletNamesJson == null) {
                                walletNamesJson = "{}";
                            }
                            JSONObject walletNames;
                            try {
                                walletNames = new JSONObject(walletNamesJson);
                            } catch (JSONException e) {
                                // Malformed stored JSON is rethrown unchecked and no notification
                                // is posted.
                                throw rethrow(e);
                            }
                            String eventType = data.get("eventType");
                            // Title and body come from the event type, category and the wallet's
                            // stored name.
                            SharedPushText pushText = QueryBase.buildEventMessage(eventType, data.get("category"), walletNames.optString(walletId));
                            // The data URI carries eventId as its path and the wallet id travels
                            // as an extra.
                            Intent intent = new Intent(context, MainActivity.class).setAction(context.getPackageName() + ".OPEN_SHARED_WALLET").setData(new Uri.Builder().scheme("family-budget").authority("shared-event").appendPath(eventId).build()).putExtra("shared_wallet_id", walletId).addFlags(603979776);
                            // Intents of different events differ in their data URI, so each event
                            // gets its own PendingIntent even though the request code is always 0.
                            PendingIntent activity = PendingIntent.getActivity(context, 0, intent, 67108864 | 134217728);
                            // The public version holds only generic text and stands in for the
                            // private event notification wherever private content is hidden.
                            Notification.Builder publicBuilder = newBuilder(context);
                            publicBuilder.setSmallIcon(R.drawable.ic_payment_reminder);
                            publicBuilder.setContentTitle("Общий кошелёк");
                            publicBuilder.setContentText("Откройте приложение, чтобы посмотреть изменения");
                            publicBuilder.setContentIntent(activity);
                            publicBuilder.setAutoCancel(true);
                            Notification publicNotification = publicBuilder.build();
                            Notification.Builder eventBuilder = newBuilder(context);
                            eventBuilder.setSmallIcon(R.drawable.ic_payment_reminder);
                            eventBuilder.setContentTitle(pushText.title);
                            eventBuilder.setContentText(pushText.body);
                            Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
                            bigTextStyle.bigText(pushText.body);
                            eventBuilder.setStyle(bigTextStyle);
                            eventBuilder.setVisibility(Notification.VISIBILITY_PRIVATE);
                            eventBuilder.setPublicVersion(publicNotification);
                            eventBuilder.setCategory(Notification.CATEGORY_EVENT);
                            eventBuilder.setOnlyAlertOnce(true);
                            eventBuilder.setContentIntent(activity);
                            eventBuilder.setAutoCancel(true);
                            Notification notification = eventBuilder.build();
                            // Tagging with eventId and id 0 lets resetPush cancel each
                            // notification by tag and id, and a repeat of the same tag replaces
                            // rather than stacks.
                            notificationManager.notify(eventId, 0, notification);
                            // The event is marked seen only after notify, with the current time
                            // kept for expiry.
                            SharedPreferences.Editor editor = sharedPreferences.edit().putLong(eventId, System.currentTimeMillis());
                            // Forget events seen more than seven days ago.
                            long cutoff = System.currentTimeMillis() - 604800000;
                            // getAll does not yet see the new key because the editor is not
                            // applied; stale keys are collected first, then removed through the
                            // same editor.
                            Map<String, ?> all = sharedPreferences.getAll();
                            Iterator iterator = all.entrySet().iterator();
                            Map staleEntries = new LinkedHashMap();
                            while (iterator.hasNext()) {
                                Map.Entry entry = (Map.Entry) iterator.next();
                                Object value = entry.getValue();
                                Long seenAt = value instanceof Long ? (Long) value : null;
                                // An entry saved eight days ago falls below the cutoff and is
                                // removed; a value that is not a Long counts as 0 and is always
                                // removed.
                                if ((seenAt != null ? seenAt.longValue() : 0) < cutoff) {
                                    staleEntries.put(entry.getKey(), entry.getValue());
                                }
                            }
                            Iterator staleKeys = staleEntries.keySet().iterator();
                            while (staleKeys.hasNext()) {
                                editor.remove((String) staleKeys.next());
                            }
                            // apply writes in the background, unlike the commit calls elsewhere in
                            // this class.
                            editor.apply();
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            }
        }
    }

    public final void migrate(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("shared_privacy", 0);
        // While cleanup is pending, the migrated state is not written; the cleanup is started
        // again and Checks.error is called instead.
        if (sharedPreferences.getBoolean("cleanupFcm", false) || sharedPreferences.getBoolean("cleanupRuStore", false)) {
            cleanupPush(context);
            Checks.error("Push cleanup is still pending");
        } else if (context.getSharedPreferences("shared_privacy", 0).edit().putInt("version", 1).commit()) {
            initPush(context);
        } else {
            Checks.error("Check failed.");
        }
    }

    public final void resetPush(Context context) {
        // Version 0 and both cleanup flags go in one commit before anything is deleted; RuStore is
        // marked only when its project id is set.
        if (context.getSharedPreferences("shared_privacy", 0).edit().putInt("version", 0).putBoolean("cleanupFcm", true).putBoolean("cleanupRuStore", context.getString(R.string.rustore_project_id).length() > 0).commit()) {
            // Clearing the seen events as well means that after a later migration old events can
            // post again.
            context.getSharedPreferences("shared_push", 0).edit().clear().commit();
            context.getSharedPreferences("shared_push_seen", 0).edit().clear().commit();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(NotificationManager.class);
            // Only notifications on the shared_wallets channel are cancelled, each by the tag and
            // id it was posted with.
            StatusBarNotification[] activeNotifications = notificationManager.getActiveNotifications();

            ArrayList sharedNotifications = new ArrayList();
            for (StatusBarNotification notification : activeNotifications) {
                if (Intrinsics.areEqual(notification.getNotification().getChannelId(), "shared_wallets")) {
                    sharedNotifications.add(notification);
                }
            }
            Iterator iterator = sharedNotifications.iterator();
            while (iterator.hasNext()) {
                StatusBarNotification statusBarNotification = (StatusBarNotification) iterator.next();
                notificationManager.cancel(statusBarNotification.getTag(), statusBarNotification.getId());
            }
            // The flags are already stored, so a cleanup interrupted here is picked up again by
            // the next migrate or initPush.
            cleanupPush(context);
            return;
        }
        Checks.error("Check failed.");
    }

    // Drops the FCM and RuStore registrations that are still marked for cleanup.
    public final synchronized void cleanupPush(Context context) {
        // A call while a run is in progress returns at once.
        if (!pushCleanupRunning) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("shared_privacy", 0);
            if (sharedPreferences.getBoolean("cleanupFcm", false) || sharedPreferences.getBoolean("cleanupRuStore", false)) {
                pushCleanupRunning = true;
                // One step for FCM and one for RuStore; every path below either counts down
                // directly or hands the counter to a completion listener.
                AtomicInteger pendingSteps = new AtomicInteger(2);
                try {
                    // Without an FCM project id there is no token to delete, so the flag is
                    // cleared and the step counts as done.
                    if (sharedPreferences.getBoolean("cleanupFcm", false) && context.getString(R.string.fcm_project_id).length() > 0) {
                        initFirebase(context);
                        // Auto-init is turned off before deleting so the library does not fetch a
                        // new token on its own.
                        FirebaseMessaging.getInstance().setAutoInitEnabled(false);
                        FirebaseMessaging.getInstance().deleteToken().addOnCompleteListener(new CleanupCallback(sharedPreferences, pendingSteps, 0));
                    } else {
                        sharedPreferences.edit().putBoolean("cleanupFcm", false).commit();
                        PushMigrator.completeCleanupStep(pendingSteps);
                    }
                } catch (Exception ignored) {
                    // A synchronous failure counts the step as done but leaves cleanupFcm set, so
                    // the next run tries again.
                    PushMigrator.completeCleanupStep(pendingSteps);
                }
                try {
                    if (sharedPreferences.getBoolean("cleanupRuStore", false)) {
                        Context applicationContext = context.getApplicationContext();
                        RuStorePushClient.init((Application) applicationContext, context.getString(R.string.rustore_project_id));
                        ru.rustore.sdk.core.tasks.Task task = RuStorePushClient.deleteToken();
                        // The success listener and the failure listener both receive the shared
                        // counter.
                        task.addListeners(new CleanupCallback(sharedPreferences, pendingSteps, 1), null);
                        task.addListeners(null, new EventHandler(7, pendingSteps));
                        // Returning here skips the count-down below, which is left to those
                        // listeners.
                        return;
                    }
                    // No RuStore cleanup is marked, so that step counts as done at once.
                    PushMigrator.completeCleanupStep(pendingSteps);
                } catch (Exception ignored) {
                    PushMigrator.completeCleanupStep(pendingSteps);
                }
            }
        }
    }

    public final void initPush(Context context) {
        // Any pending cleanup is started first; registration follows only in the migrated state,
        // each provider is skipped when its project id is empty, and its failures are swallowed.
        cleanupPush(context);
        if (PushMigrator.isMigrated(context)) {
            Context applicationContext = context.getApplicationContext();
            Application application = (Application) applicationContext;
            String fcmProjectId = context.getString(R.string.fcm_project_id);
            if (fcmProjectId.length() > 0) {
                try {
                    initFirebase(context);
                    FirebaseMessaging.getInstance().setAutoInitEnabled(true);
                    FirebaseMessaging messaging = FirebaseMessaging.getInstance();
                    // Request the current FCM token.
                    Task token;
                    if (messaging.settings.isInstallationIdEnabled()) {
                        token = Tasks.forException(new IllegalStateException("API disabled. Please use {@link #register()} instead or enable this API by removing {@code <meta-data android:name=\"firebase_messaging_installation_id_enabled\" android:value=\"true\" />} from your app's manifest."));
                    } else {
                        // The token is fetched on the messaging executor and delivered through the
                        // completion source's task.
                        TaskCompletionSource tokenSource = new TaskCompletionSource();
                        messaging.executor.execute(new TokenFetchTask(messaging, tokenSource));
                        token = tokenSource.task;
                    }
                    TokenHandler tokenHandler = new TokenHandler(4, context);
                    EventHandler eventHandler = new EventHandler(5, tokenHandler);
                    // The token arrives on the main thread at an EventHandler that wraps a
                    // TokenHandler built with the context.
                    token.addOnSuccessListener(TaskExecutors.MAIN_THREAD, eventHandler);
                } catch (Exception ignored) {
                }
            }
            String ruStoreProjectId = context.getString(R.string.rustore_project_id);
            if (ruStoreProjectId.length() > 0) {
                try {
                    RuStorePushClient.init(application, ruStoreProjectId);
                    TokenStore tokenClient = PushClientState.tokenStore;
                    ru.rustore.sdk.core.tasks.Task tokenTask = new ru.rustore.sdk.core.tasks.Task();
                    TaskCompleter taskCallback = new TaskCompleter(tokenTask);
                    // The RuStore token is requested in a coroutine on the IO dispatcher and
                    // completes tokenTask through the TaskCompleter.
                    BuildersKt.launch(PushClientState.scope, Dispatchers.getIO(), CoroutineStart.DEFAULT, new TokenJob(taskCallback, null, 1));
                    tokenTask.addListeners(new EventHandler(6, context), null);
                } catch (Exception ignored) {
                }
            }
        }
    }

    // Starts the default Firebase app from the project's ids, once per process.
    private static void initFirebase(Context context) {
        // Options come from the project's string resources; an empty application id or API key
        // fails the precondition check before initialization.
        if (FirebaseApp.getApps().isEmpty()) {
            String applicationId = context.getString(R.string.fcm_application_id);
            Preconditions.checkNotEmpty(applicationId, "ApplicationId must be set.");
            String apiKey = context.getString(R.string.fcm_api_key);
            Preconditions.checkNotEmpty(apiKey, "ApiKey must be set.");
            String senderId = context.getString(R.string.fcm_sender_id);
            FirebaseApp.initializeApp(context, new FirebaseOptions(applicationId, apiKey, null, null, senderId, null, null, context.getString(R.string.fcm_project_id)));
        }
    }

    // Platform builder on the shared-wallets channel.
    private static Notification.Builder newBuilder(Context context) {
        // Below API 26 there are no channels, so the plain builder is used.
        return Build.VERSION.SDK_INT >= 26 ? NotificationChannels.createNotificationBuilder(context, "shared_wallets") : new Notification.Builder(context);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked exception escape undeclared, and the RuntimeException
        // return type lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}

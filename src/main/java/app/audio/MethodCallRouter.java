/*
 * Routes Flutter method-channel calls to Android platform work, picking one of two handlers by the
 * integer given at construction: 0 selects the shared-access handler and any other value the
 * payment-reminder handler. Each handler switches on the method name, does its step (preferences,
 * intents, notifications, keystore, clipboard, window flags, Firebase) and answers through the
 * MethodChannel.Result, in a few cases later from a callback or another thread. Methods named
 * "debug…" run only when the package name ends in ".vmeste_test" and the app carries
 * FLAG_DEBUGGABLE; otherwise they get notImplemented. Several calls read a value from the
 * activity's current intent and then remove it from that intent.
 */
package app.audio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;

import app.clipboard.ClipboardHelper;
import app.identity.SharedIdentityUtils;
import app.notifications.NotificationChannels;
import app.reminders.ReceiverTask;
import app.schedule.TimeWindows;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONObject;

import ru.obvovex.family_budget.MainActivity;
import ru.obvovex.family_budget.PaymentReminderReceiver;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.FirebaseApp;
import com.google.firebase.installations.FirebaseInstallationsApi;

/**
 * One instance is bound per channel; the same class serves both channels, and only the kind field
 * tells them apart.
 */
public final class MethodCallRouter implements MethodChannel.MethodCallHandler {
    /**
     * Fixed at construction and read on every call: 0 routes to sharedAccess, any other number
     * (negative included) to paymentReminders.
     */
    public final int kind;
    /**
     * Used as the Context for preferences, system services and broadcasts, and as the window and
     * intent owner for flags and launch extras.
     */
    public final MainActivity activity;

    public MethodCallRouter(MainActivity owner, int routeKind) {
        kind = routeKind;
        activity = owner;
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (kind) {
            case 0:
                sharedAccess(call, result);
                break;
            default:
                paymentReminders(call, result);
                break;
        }
    }

    /**
     * Handles the reminder channel in two stages: the first switch serves release-safe methods and
     * returns, and anything not matched falls through to the debug gate and then to the debug
     * switch. Only "configure" catches its own exceptions; casts or lookups that fail in the debug
     * branch throw out of this method.
     */
    private void paymentReminders(MethodCall call, MethodChannel.Result result) {
        Object arguments = call.arguments;
        // A non-String method name would throw ClassCastException here, before any reply is sent.
        String method = (String) call.method;
        switch (method) {
            case "configure":
                try {
                    // The argument must be a String path; a ClassCastException or anything thrown
                    // by setDatabasePath is replied as a "configuration" error carrying the
                    // exception message.
                    PaymentReminders.setDatabasePath(activity, (String) arguments);
                    result.success(null);
                } catch (Exception exception) {
                    result.error("configuration", exception.getMessage(), null);
                }
                return;

            case "sync":
                // The reply is sent from the executor through result::success when ReceiverTask.sync
                // calls back, not on the calling thread.
                PaymentReminders.EXECUTOR.execute(() -> ReceiverTask.sync(activity, result::success));
                return;

            case "requestPermission":
                // No reply is sent here; the Result is handed to the activity. The false flag
                // marks the reminder request, while requestPushPermission passes true for the same
                // call.
                activity.requestNotificationPermission(result, false);
                return;

            case "takeLaunchPlan":
                // Returns null when the launch intent carries no plan id.
                String planId = activity.getIntent()
                        .getStringExtra("paymentReminderPlanId");
                // Removing the extra after reading it means a second call on the same intent
                // returns null instead of the same plan again.
                activity.getIntent().removeExtra("paymentReminderPlanId");
                result.success(planId);
                return;

            case "openSettings":
                Intent settings;
                // API 26 and later open the app's own notification settings page; older versions
                // fall back to the app details screen addressed by a "package:" URI.
                if (Build.VERSION.SDK_INT >= 26) {
                    settings = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                            .putExtra(
                                    Settings.EXTRA_APP_PACKAGE,
                                    activity.getPackageName()
                            );
                } else {
                    settings = new Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse("package:" + activity.getPackageName())
                    );
                }
                activity.startActivity(settings);
                result.success(null);
                return;

        }
        // Debug calls are only served by debuggable test builds.
        if (!activity.getPackageName().endsWith(".vmeste_test")
                || (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
            // Reached both by debug calls on non-test or non-debuggable builds and by any unknown
            // method name, so unknown methods always end in notImplemented.
            result.notImplemented();
            return;
        }
        switch (method) {
            case "debugSetClock": {
                // Expected shape is {"now": epoch millis as any Number, "zone": zone id string}; a
                // null argument clears the test clock instead.
                Map<String, Object> clock = (Map<String, Object>) arguments;
                // A second check beyond the package and debuggable gate; when it fails, the
                // IllegalArgumentException below leaves this method without a reply through
                // result.
                if (PaymentReminders.isTestBuild(activity)) {
                    SharedPreferences.Editor editor = activity.getSharedPreferences(
                            "payment_reminders",
                            Context.MODE_PRIVATE
                    ).edit();
                    if (clock == null) {
                        editor.remove("testClock")
                                .remove("testClockAnchor")
                                .remove("testClockZone");
                    } else {
                        // The fake "now" is stored together with the real wall time at which it
                        // was set, and the zone. Example: now=1000 writes testClock=1000 and
                        // testClockAnchor equal to the current System.currentTimeMillis().
                        editor.putLong(
                                "testClock",
                                ((Number) clock.get("now")).longValue()
                        ).putLong(
                                "testClockAnchor",
                                System.currentTimeMillis()
                        ).putString(
                                "testClockZone",
                                (String) clock.get("zone")
                        );
                    }
                    // commit writes synchronously, so the values are stored before success reaches
                    // the caller; the removals in the null case go through the same commit.
                    editor.commit();
                    result.success(null);
                    return;
                }
                throw new IllegalArgumentException("Failed requirement.");
            }

            case "debugForeground":
                // REORDER_TO_FRONT brings an existing MainActivity in the task to the front rather
                // than stacking a new copy on top of it.
                activity.startActivity(
                        new Intent(activity, MainActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                );
                result.success(null);
                return;

            case "debugBackground":
                // true lets the task move back even when this activity is not its root.
                activity.moveTaskToBack(true);
                result.success(null);
                return;

            case "debugReceiver":
                // An explicit intent to the reminder receiver with an action built from the
                // package name, for example package "a.b" gives action "a.b.PAYMENT_DUE".
                activity.sendBroadcast(
                        new Intent(activity, PaymentReminderReceiver.class)
                                .setAction(activity.getPackageName() + ".PAYMENT_DUE")
                );
                result.success(null);
                return;

            case "debugTap":
                StatusBarNotification[] active = activity.getSystemService(
                        NotificationManager.class
                ).getActiveNotifications();
                StatusBarNotification selected = null;
                // Picks the first active notification whose tag equals the argument; with
                // Objects.equals a null argument matches the first untagged notification.
                for (StatusBarNotification notification : active) {
                    if (Objects.equals(notification.getTag(), arguments)) {
                        selected = notification;
                        break;
                    }
                }
                // A matched notification without a content intent is not opened, yet still counts
                // as found in the reply.
                if (selected != null && selected.getNotification() != null
                        && selected.getNotification().contentIntent != null) {
                    try {
                        selected.getNotification().contentIntent.send();
                    } catch (PendingIntent.CanceledException ignored) {
                        // A cancelled intent opens nothing; the reply still says a notification matched.
                    }
                }
                // Replies true whenever a tag matched, whether or not the content intent was
                // actually sent.
                result.success(selected != null);
                return;

            case "debugDismiss":
                NotificationManager manager = activity.getSystemService(
                        NotificationManager.class
                );
                // Cancels only the notification posted under this tag with id 0; a different id
                // under the same tag stays visible.
                manager.cancel((String) arguments, 0);
                result.success(null);
                return;

            case "debugNextAlarm":
                // Replies 0 when no next alarm has been stored.
                result.success(
                        activity.getSharedPreferences(
                                "payment_reminders",
                                Context.MODE_PRIVATE
                        ).getLong("nextAlarm", 0L)
                );
                return;

            case "debugSnapshot":
                // Lists only notifications whose tag starts with "payment_due:"; each entry maps
                // tag, text, visibility and the lock-screen public text, with null where text is
                // missing.
                List<Object> notifications = new ArrayList<>();
                for (StatusBarNotification notification : activity.getSystemService(
                        NotificationManager.class
                ).getActiveNotifications()) {
                    String notificationTag = notification.getTag();
                    if (notificationTag != null
                            && notificationTag.startsWith("payment_due:")) {
                        notifications.add(MapsKt.mapOf(
                                new Pair<>("tag", notificationTag),
                                new Pair<>("text", charText(
                                        notification.getNotification().extras.getCharSequence(
                                                Notification.EXTRA_TEXT
                                        )
                                )),
                                new Pair<>(
                                        "visibility",
                                        notification.getNotification().visibility
                                ),
                                new Pair<>("publicText", charText(
                                        publicVisibilityText(notification)
                                ))
                        ));
                    }
                }
                result.success(notifications);
                return;

            case "debugMonthEndWindow": {
                Map<String, Object> argumentMap = (Map<String, Object>) arguments;
                // Arguments are now (epoch millis), zone id, hour and minute; an unrecognised zone
                // id makes TimeZone.getTimeZone fall back to GMT instead of failing.
                MonthEndWindow window = TimeWindows.monthEnd(
                        ((Number) argumentMap.get("now")).longValue(),
                        TimeZone.getTimeZone((String) argumentMap.get("zone")),
                        ((Number) argumentMap.get("hour")).intValue(),
                        ((Number) argumentMap.get("minute")).intValue()
                );
                // Passes the computed window back unchanged as month, day, start time under "at"
                // and nextAt.
                result.success(MapsKt.mapOf(
                        new Pair<>("month", window.month),
                        new Pair<>("day", window.day),
                        new Pair<>("at", window.startMillis),
                        new Pair<>("nextAt", window.nextAt)
                ));
                return;
            }

            default:
                result.notImplemented();
        }
    }

    /**
     * Turns styled or null notification text into a plain String or null, values the method
     * channel can carry.
     */
    private String charText(CharSequence value) {
        return value == null ? null : value.toString();
    }

    /**
     * Text shown on a locked screen: null when the notification has no public version or that
     * version has no extras.
     */
    private CharSequence publicVisibilityText(StatusBarNotification notification) {
        Notification publicNotification = notification.getNotification().publicVersion;
        return publicNotification == null || publicNotification.extras == null
                ? null
                : publicNotification.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    /**
     * Handles the shared-access channel; every exception thrown synchronously in the switch,
     * including bad argument casts, is caught and answered with one generic "shared_access" error.
     * Callbacks that answer later, such as the Firebase listeners, run outside this try block.
     */
    private void sharedAccess(MethodCall call, MethodChannel.Result result) {
        Object arguments = call.arguments;
        try {
            switch ((String) call.method) {
                case "readIdentity":
                    result.success(SharedIdentityUtils.loadIdentity(activity));
                    break;
                case "writeIdentity":
                    // A non-String argument fails the cast and ends in the generic error rather
                    // than saving anything.
                    SharedIdentityUtils.saveIdentity(activity, (String) arguments);
                    result.success(null);
                    break;
                case "takeInvite": {
                    // The token is parsed before the intent data is cleared; the order matters,
                    // since clearing first would leave nothing to parse.
                    String token = SharedIdentityUtils.parseInviteToken(
                            activity.getIntent()
                    );
                    // Clearing the data after parsing keeps the same invite link from being handed
                    // out again from this intent.
                    activity.getIntent().setData(null);
                    result.success(token);
                    break;
                }
                case "takeSharedWallet":
                    String walletId = activity.getIntent().getStringExtra(
                            "shared_wallet_id"
                    );
                    // Same read-then-remove pattern as the invite: a repeated call on the same
                    // intent yields null.
                    activity.getIntent().removeExtra("shared_wallet_id");
                    result.success(walletId);
                    break;
                case "protectRecoveryScreen":
                    // Only Boolean.TRUE turns protection on; false, null or any other value clears
                    // it.
                    boolean value = Objects.equals(arguments, Boolean.TRUE);
                    if (value) {
                        // FLAG_SECURE keeps the window out of screenshots and off non-secure
                        // displays while the recovery screen is shown.
                        activity.getWindow().addFlags(
                                android.view.WindowManager.LayoutParams.FLAG_SECURE
                        );
                    } else {
                        activity.getWindow().clearFlags(
                                android.view.WindowManager.LayoutParams.FLAG_SECURE
                        );
                    }
                    result.success(null);
                    break;
                case "copyRecoveryCode":
                    ClipboardHelper.copyText(activity, (String) arguments);
                    result.success(null);
                    break;
                case "shareText":
                    Intent share = new Intent(Intent.ACTION_SEND)
                            .setType("text/plain")
                            .putExtra(Intent.EXTRA_TEXT, (String) arguments);
                    // The share sheet has a fixed chooser title, and success is replied as soon as
                    // the chooser is started, not when something is shared.
                    activity.startActivity(Intent.createChooser(share, "Пригласить в кошелёк"));
                    result.success(null);
                    break;
                case "resetUnavailableIdentity": {
                    // The AndroidKeyStore provider has to be loaded with a null parameter before
                    // entries can be deleted.
                    KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                    keyStore.load(null);
                    keyStore.deleteEntry("family_budget_shared_identity_v1");
                    // commit returns false when the write fails; the IllegalStateException turns
                    // that into the generic error reply.
                    if (!activity.getSharedPreferences(
                            "shared_identity",
                            Context.MODE_PRIVATE
                    ).edit().clear().commit()) {
                        throw new IllegalStateException("Check failed.");
                    }
                    result.success(null);
                    break;
                }
                case "firebaseInstallationId": {
                    // The installation id is only shared once the privacy notice version 1 was accepted.
                    if (activity.getSharedPreferences(
                            "shared_privacy",
                            Context.MODE_PRIVATE
                    ).getInt("version", 0) == 1
                            && !FirebaseApp.getApps().isEmpty()) {
                        FirebaseApp firebaseApp = FirebaseApp.getInstance();
                        // Fails fast with an exception, caught below, if the default app was
                        // deleted.
                        firebaseApp.checkNotDeleted();
                        Task idTask = firebaseApp.components.get(FirebaseInstallationsApi.class).getId();
                        // The reply comes later on the main thread; a failed lookup replies null
                        // rather than an error, so the caller sees the same value as when consent
                        // is missing.
                        idTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, id -> result.success(id));
                        idTask.addOnFailureListener(TaskExecutors.MAIN_THREAD, exception -> result.success(null));
                        break;
                    }
                    // Reached when the stored privacy version is not 1 or no Firebase app exists.
                    result.success(null);
                    break;
                }
                case "requestPushPermission":
                    // Same activity call as the reminder permission but with true; no reply is
                    // sent here.
                    activity.requestNotificationPermission(result, true);
                    break;
                case "eraseSharedAccess":
                    // Push state is reset before the identity is cleared, and success is replied
                    // only after both steps complete without throwing.
                    PushMigrator.INSTANCE.resetPush(activity);
                    SharedIdentityUtils.clearIdentity(activity);
                    result.success(null);
                    break;
                case "enableSharedPush":
                    PushMigrator.INSTANCE.migrate(activity);
                    result.success(null);
                    break;
                case "pushTokens": {
                    SharedPreferences preferences = activity.getSharedPreferences(
                            "shared_push",
                            Context.MODE_PRIVATE
                    );
                    List<Pair<String, String>> tokens = new ArrayList<>();
                    // Keys are checked in this fixed order and missing tokens are skipped, so the
                    // reply can be an empty map.
                    for (String key : new String[]{"fcm", "rustore"}) {
                        String token = preferences.getString(key, null);
                        if (token != null) {
                            tokens.add(new Pair<>(key, token));
                        }
                    }
                    result.success(MapsKt.toMap(tokens));
                    break;
                }
                case "setPushWallets":
                    Map<String, String> names = new LinkedHashMap<>();
                    // Keys and values are stringified with String.valueOf, so a null value is
                    // stored as the text "null"; a non-map argument fails the cast and ends in the
                    // generic error.
                    for (Map.Entry<?, ?> entry : ((Map<?, ?>) arguments).entrySet()) {
                        names.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                    }
                    // Stored as one JSON object string, for example {"w1":"Home"}; LinkedHashMap
                    // keeps the incoming order.
                    activity.getSharedPreferences(
                            "shared_push",
                            Context.MODE_PRIVATE
                    ).edit().putString(
                            "walletNames",
                            new JSONObject(names).toString()
                    ).apply();
                    result.success(null);
                    break;
                case "pushAllowed":
                    NotificationManager manager = activity.getSystemService(
                            NotificationManager.class
                    );
                    // Starts from the app-level permission; on API 26 and later the shared-wallets
                    // channel must also not be blocked, and a missing channel still counts as
                    // allowed.
                    boolean allowed = PaymentReminders.canPostNotifications(activity);
                    if (allowed && Build.VERSION.SDK_INT >= 26) {
                        NotificationChannel channel =
                                NotificationChannels.findSharedWalletsChannel(manager);
                        allowed = channel == null
                                || channel.getImportance()
                                != NotificationManager.IMPORTANCE_NONE;
                    }
                    result.success(allowed);
                    break;
                // Test-only snapshot combining stored seen-push entries, the tags of all visible
                // notifications and details of those on the "shared_wallets" channel.
                case "debugPushState": {
                    if (!activity.getPackageName().endsWith(".vmeste_test")
                            || (activity.getApplicationInfo().flags
                            & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
                        result.notImplemented();
                        break;
                    }
                    // getAll returns every entry of that preferences file, whatever the value
                    // types.
                    Map<String, ?> seen = activity.getSharedPreferences(
                            "shared_push_seen",
                            Context.MODE_PRIVATE
                    ).getAll();
                    List<String> visible = new ArrayList<>();
                    // Untagged notifications are left out of the visible list.
                    for (StatusBarNotification notification : activity.getSystemService(
                            NotificationManager.class
                    ).getActiveNotifications()) {
                        String tag = notification.getTag();
                        if (tag != null) {
                            visible.add(tag);
                        }
                    }
                    List<Object> sharedNotifications = new ArrayList<>();
                    // The active list is queried a second time; only notifications posted to the
                    // "shared_wallets" channel are described, with title, text, visibility and
                    // public text.
                    for (StatusBarNotification notification : activity.getSystemService(
                            NotificationManager.class
                    ).getActiveNotifications()) {
                        if (Objects.equals(
                                notification.getNotification().getChannelId(),
                                "shared_wallets"
                        )) {
                            sharedNotifications.add(MapsKt.mapOf(
                                    new Pair<>("tag", notification.getTag()),
                                    new Pair<>(
                                            "title",
                                            charText(
                                                    notification.getNotification()
                                                            .extras
                                                            .getCharSequence(
                                                                    Notification.EXTRA_TITLE
                                                            )
                                            )
                                    ),
                                    new Pair<>(
                                            "text",
                                            charText(
                                                    notification.getNotification()
                                                            .extras
                                                            .getCharSequence(
                                                                    Notification.EXTRA_TEXT
                                                            )
                                            )
                                    ),
                                    new Pair<>(
                                            "visibility",
                                            notification.getNotification()
                                                    .visibility
                                    ),
                                    new Pair<>(
                                            "publicText",
                                            charText(
                                                    publicVisibilityText(
                                                            notification
                                                    )
                                            )
                                    )
                            ));
                        }
                    }
                    result.success(MapsKt.mapOf(
                            new Pair<>("seen", seen),
                            new Pair<>("visible", visible),
                            new Pair<>("notifications", sharedNotifications)
                    ));
                    break;
                }
                case "debugSetInvite":
                    if (!activity.getPackageName().endsWith(".vmeste_test")
                            || (activity.getApplicationInfo().flags
                            & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
                        result.notImplemented();
                    } else {
                        // Puts a test link into the intent data so a later takeInvite parses it
                        // like a real launch link.
                        activity.getIntent().setData(Uri.parse((String) arguments));
                        result.success(null);
                    }
                    break;
                case "debugDeliverPush": {
                    if (!activity.getPackageName().endsWith(".vmeste_test")
                            || (activity.getApplicationInfo().flags
                            & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
                        result.notImplemented();
                        break;
                    }
                    Map<String, String> push = new LinkedHashMap<>();
                    // Same stringification as setPushWallets before handing the map to the
                    // notification builder.
                    for (Map.Entry<?, ?> entry : ((Map<?, ?>) arguments).entrySet()) {
                        push.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                    }
                    PushMigrator.INSTANCE.showSharedNotification(activity, push);
                    result.success(null);
                    break;
                }
                case "debugRecoveryPrivacy": {
                    if (!activity.getPackageName().endsWith(".vmeste_test")
                            || (activity.getApplicationInfo().flags
                            & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
                        result.notImplemented();
                        break;
                    }
                    ClipboardManager clipboard = activity.getSystemService(
                            ClipboardManager.class
                    );
                    // Reports whether the window currently has FLAG_SECURE, as set by
                    // protectRecoveryScreen.
                    boolean secureScreen = (activity.getWindow().getAttributes().flags
                            & android.view.WindowManager.LayoutParams.FLAG_SECURE) != 0;
                    ClipDescription description = clipboard.getPrimaryClipDescription();
                    BaseBundle clipExtras = description == null ? null : description.getExtras();
                    // Counts as sensitive only when the clip description carries the
                    // sensitive-content extra set to true.
                    boolean sensitive = clipExtras != null
                            && clipExtras.getBoolean(ClipDescription.EXTRA_IS_SENSITIVE);
                    ClipData clip = clipboard.getPrimaryClip();
                    // Only the first clip item is checked; no clip, no item, no text or
                    // zero-length text all count as empty.
                    ClipData.Item item = clip == null ? null : clip.getItemAt(0);
                    CharSequence text = item == null ? null : item.getText();
                    boolean empty = text == null || text.length() == 0;
                    result.success(MapsKt.mapOf(
                            new Pair<>("secureScreen", secureScreen),
                            new Pair<>("clipboardSensitive", sensitive),
                            new Pair<>("clipboardEmpty", empty)
                    ));
                    break;
                }
                default:
                    result.notImplemented();

            }
        } catch (Exception ignored) {
            // The exception detail is dropped; every failure in this handler reaches Dart with the
            // same code and fixed message.
            result.error(
                    "shared_access",
                    "Не удалось выполнить действие общего доступа",
                    null
            );
        }
    }

}

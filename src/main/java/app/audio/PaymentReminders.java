/*
 * Turns reminder data kept in an app SQLite database into payment-due notifications and keeps one
 * alarm armed for the next wake-up. syncReminders reads settings, own and shared candidates, and
 * the map of delivered keys from app_meta. For each candidate it derives a due day and an alarm
 * instant: the month-end window for piggy banks, a 30-day cycle for subscriptions, or the fixed
 * dueOn for the rest. It posts what is due now, cancels stale tagged notifications, writes the
 * delivered map back and arms the earliest pending instant through scheduleNextAlarm.
 * setDatabasePath must have stored a path first; until then a sync only clears the alarm.
 */
package app.audio;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.notifications.NotificationChannels;
import app.schedule.TimeWindows;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;
import ru.obvovex.family_budget.MainActivity;
import ru.obvovex.family_budget.PaymentReminderReceiver;
import ru.obvovex.family_budget.R;

public final class PaymentReminders {

    /**
     * SharedPreferences file holding the database path, test-clock values, the last scheduled
     * alarm and the sync error text.
     */
    private static final String PREFS = "payment_reminders";
    /**
     * Every reminder notification tag starts with this prefix and a colon. Sync cancels only tags
     * carrying it, so other notifications of the app are left alone.
     */
    private static final String DELIVERY_TAG = "payment_due";
    public static final PaymentReminders INSTANCE = new PaymentReminders();
    /**
     * One worker thread, so tasks submitted here run one at a time in submission order.
     */
    public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static boolean canPostNotifications(Context context) {
        // Below Android 13 no runtime permission exists, so only the app-wide notification switch
        // is checked.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                || context.checkSelfPermission("android.permission.POST_NOTIFICATIONS") == 0)
                && context.getSystemService(NotificationManager.class).areNotificationsEnabled();
    }

    // Test builds may run on a shifted clock and zone stored in the preferences
    public static Pair<Long, TimeZone> currentTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (isTestBuild(context) && preferences.contains("testClock")) {
            long testClock = preferences.getLong("testClock", 0L);
            // The stored test instant advances with real time from its anchor. For example,
            // testClock 1000, anchor 500 and a real clock of 800 give 1300.
            Long now = System.currentTimeMillis() + testClock - preferences.getLong("testClockAnchor", 0L);
            // Falls back to UTC when no test zone was stored.
            TimeZone zone = TimeZone.getTimeZone(preferences.getString("testClockZone", "UTC"));
            return new Pair<>(now, zone);
        }
        Long now = System.currentTimeMillis();
        TimeZone zone = TimeZone.getDefault();
        return new Pair<>(now, zone);
    }

    // Only an existing file inside the app's data directory is accepted
    public static void setDatabasePath(Context context, String path) throws IOException {
        // Canonicalizing resolves ".." and symbolic links before the prefix check, so a path that
        // only looks as if it lies inside the data directory is rejected.
        File canonicalFile = new File(path).getCanonicalFile();
        String canonicalPath = canonicalFile.getPath();
        // Appending the separator stops a sibling directory whose name merely begins with the data
        // directory's name from matching. It also rejects the data directory itself.
        if (canonicalPath.startsWith(new File(context.getApplicationInfo().dataDir).getCanonicalPath() + File.separator)) {
            if (canonicalFile.isFile()) {
                context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                        .putString("database", canonicalFile.getPath()).apply();
                return;
            }
            // Both rejections throw the same exception and leave the stored path unchanged.
            throw new IllegalStateException("Failed requirement.");
        }
        throw new IllegalStateException("Failed requirement.");
    }

    /**
     * Dates are parsed in UTC with a non-lenient format, so invalid dates throw ParseException and
     * dividing by 86400000 gives whole day numbers unaffected by daylight saving. The cycle start
     * counts as day 1, so the first due day is start+29. Later dues follow every 30 days, and the
     * result is the first due day on or after today. For example, startDay 100 gives firstDueDay
     * 129. Today 130 gives (1+29)/30=1, so the due day is 159. Today 160 gives (31+29)/30=2, so it
     * is 189.
     */
    public static CycleWindow buildCycleWindow(String cycleStart, String today, TimeZone zone, int hour, int minute)
            throws ParseException {
        TimeZone utc = TimeZone.getTimeZone("UTC");
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(utc);
        format.setLenient(false);
        Date startDate = format.parse(cycleStart);
        long startDay = startDate.getTime() / 86400000L;
        long offset = 29;
        long firstDueDay = startDay + offset;
        Date todayDate = format.parse(today);
        long todayDay = todayDate.getTime() / 86400000L;
        long cycles = todayDay <= firstDueDay ? 0L : (todayDay - firstDueDay + offset) / 30;
        String dueDay = format.format(new Date((cycles * 30 + firstDueDay) * 86400000L));
        Iterable parts = (Iterable) StringsKt.split(dueDay, new char[]{'-'}, false, 0);
        ArrayList<Integer> date = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(parts, 10));
        for (String part : (Iterable<String>) parts) {
            date.add(Integer.valueOf(Integer.parseInt(part)));
        }
        // The reminder instant uses the caller's zone at the configured wall-clock time.
        // Calendar.add keeps that wall time across daylight-saving changes, so nextAt is 30
        // calendar days later at the same local time.
        Calendar calendar = Calendar.getInstance(zone);
        calendar.clear();
        calendar.set(date.get(0), date.get(1) - 1, date.get(2), hour, minute, 0);
        long startMillis = calendar.getTimeInMillis();
        calendar.add(Calendar.DAY_OF_MONTH, 30);
        return new CycleWindow(dueDay, startMillis, calendar.getTimeInMillis());
    }

    public static boolean isTestBuild(Context context) {
        // Test mode needs both the package suffix and the debuggable flag. A release build with
        // that package name still uses the real clock.
        String packageName = context.getPackageName();
        return packageName.endsWith(".vmeste_test")
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void createChannel(Context context) {
        // Channels exist only from Android 8. Each sync calls this first, so both channels exist
        // before any notify uses them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannels.doNothing();
            NotificationChannel paymentsChannel = NotificationChannels.createPaymentsDueChannel();
            NotificationChannels.setPaymentDueDescription(paymentsChannel);
            NotificationChannels.hideFromLockscreen(paymentsChannel);
            context.getSystemService(NotificationManager.class).createNotificationChannel(paymentsChannel);
            NotificationChannels.doNothing();
            NotificationChannel piggyBankChannel = NotificationChannels.createPiggyBankChannel();
            NotificationChannels.setMonthEndDescription(piggyBankChannel);
            NotificationChannels.hideFromLockscreen(piggyBankChannel);
            context.getSystemService(NotificationManager.class).createNotificationChannel(piggyBankChannel);
        }
    }

    public static Notification buildNotification(Context context, JSONObject candidate) throws JSONException {
        // planId and body are required, and a missing one throws JSONException. PendingIntent
        // matching compares the data URI, so each plan gets its own content intent even though
        // every request code is 0. FLAG_UPDATE_CURRENT refreshes its extras.
        String planId = candidate.getString("planId");
        Intent intent = new Intent(context, MainActivity.class).setAction(context.getPackageName() + ".OPEN_PAYMENT")
                .setData(new Uri.Builder().scheme("family-budget").authority("payment").appendPath(planId).build())
                .putExtra("paymentReminderPlanId", planId)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String channel;
        // Only the exact type "piggyBank" selects the piggy-bank channel. A missing or other type
        // goes to payments.
        if (Intrinsics.areEqual(candidate.optString("type"), "piggyBank")) {
            channel = "piggy_bank_month_end";
        } else {
            channel = "payments_due";
        }
        int sdk = Build.VERSION.SDK_INT;
        // Shown on the lock screen instead of the full text
        Notification publicVersion = (sdk >= Build.VERSION_CODES.O
                ? NotificationChannels.createNotificationBuilder(context, channel)
                : new Notification.Builder(context))
                .setSmallIcon(R.drawable.ic_payment_reminder)
                .setContentTitle(candidate.optString("publicTitle", "Напоминание об оплате"))
                .setContentText(candidate.optString("publicBody", "Сегодня есть запланированная оплата"))
                .setContentIntent(contentIntent).setAutoCancel(true).build();
        Notification.Builder builder;
        if (sdk >= Build.VERSION_CODES.O) {
            builder = NotificationChannels.createNotificationBuilder(context, channel);
        } else {
            builder = new Notification.Builder(context);
        }
        // Without channels, sound has to be requested on each notification.
        if (sdk < Build.VERSION_CODES.O) {
            builder.setDefaults(Notification.DEFAULT_SOUND);
        }
        // VISIBILITY_PRIVATE makes a secure lock screen show the public version instead of the
        // body. setOnlyAlertOnce lets later syncs re-post the same tag without alerting again.
        return builder.setSmallIcon(R.drawable.ic_payment_reminder)
                .setContentTitle(candidate.optString("notificationTitle", "Сегодня срок платежа"))
                .setContentText(candidate.getString("body"))
                .setStyle(new Notification.BigTextStyle().bigText(candidate.getString("body")))
                .setVisibility(Notification.VISIBILITY_PRIVATE)
                .setPublicVersion(publicVersion).setCategory(Notification.CATEGORY_REMINDER)
                .setContentIntent(contentIntent).setAutoCancel(true)
                .setOnlyAlertOnce(true).build();
    }

    public static String readMeta(SQLiteDatabase database, String key) throws IOException {
        // Returns the value of the first row with this key, or null when none exists. Callers then
        // fall back to empty JSON. The cursor is closed by try-with-resources.
        try (Cursor cursor = database.query("app_meta", new String[]{"value"}, "key=?", new String[]{key},
                null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    public static void scheduleNextAlarm(Context context, Long triggerAt) {
        AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
        // The intent and request code never vary, so every call replaces the single pending alarm.
        // Cancelling first means a null triggerAt leaves no alarm.
        PendingIntent broadcast = PendingIntent.getBroadcast(context, 0,
                new Intent(context, PaymentReminderReceiver.class).setAction(context.getPackageName() + ".PAYMENT_DUE"),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(broadcast);
        if (triggerAt != null) {
            // Shift the alarm back onto the real clock when a test clock is active
            long clockShift = isTestBuild(context)
                    && context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).contains("testClock")
                    ? ((Number) currentTime(context).getFirst()).longValue() - System.currentTimeMillis() : 0L;
            // clockShift is test now minus real now. If the test clock runs 2 hours ahead, an
            // alarm meant for test time T fires at real time T minus 2 hours. setAndAllowWhileIdle
            // can fire during Doze but is not exact.
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt - clockShift, broadcast);
        }
        // The value is stored in the app's clock terms, before the shift. 0 means no alarm is
        // armed.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putLong("nextAlarm", triggerAt != null ? triggerAt.longValue() : 0L).apply();
    }

    /**
     * Synchronized on the instance, so concurrent syncs cannot interleave reading and rewriting
     * the delivered map. The return value reports whether notifications can currently be posted.
     */
    public final synchronized boolean syncReminders(Context context)
            throws IOException, ParseException, JSONException {
        createChannel(context);
        SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String databasePath = preferences.getString("database", null);
        // Without a usable database nothing can be due, so any armed alarm is cleared.
        if (databasePath == null || !new File(databasePath).exists()) {
            scheduleNextAlarm(context, null);
            return canPostNotifications(context);
        }

        try {
            try (SQLiteDatabase database = SQLiteDatabase.openDatabase(databasePath, null,
                    SQLiteDatabase.OPEN_READWRITE)) {
                // Inside the transaction, the delivered map is committed only after all candidates
                // are processed and the alarm is armed. Any exception rolls it back, but
                // notifications already posted stay visible.
                database.beginTransaction();
                try {
                    String settingsJson = readMeta(database, "reminders.settings");
                    JSONObject settings = new JSONObject(settingsJson == null ? "{}" : settingsJson);
                    boolean eligible = canPostNotifications(context);
                    String candidatesJson = readMeta(database, "reminders.candidates");
                    JSONArray candidates = new JSONArray(candidatesJson == null ? "[]" : candidatesJson);
                    String sharedJson = readMeta(database, "shared.reminderCandidates");
                    JSONArray sharedCandidates = new JSONArray(sharedJson == null ? "[]" : sharedJson);
                    // Shared candidates are appended after the user's own ones and handled the
                    // same way.
                    for (int i = 0; i < sharedCandidates.length(); i++) {
                        candidates.put(sharedCandidates.getJSONObject(i));
                    }
                    String deliveredJson = readMeta(database, "reminders.delivered");
                    JSONObject delivered = new JSONObject(deliveredJson == null ? "{}" : deliveredJson);

                    Pair<Long, TimeZone> time = currentTime(context);
                    long now = ((Number) time.getFirst()).longValue();
                    TimeZone zone = (TimeZone) time.getSecond();
                    SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    dayFormat.setTimeZone(zone);
                    // Today is formatted in the active zone and pattern, so it compares directly
                    // with due-day strings.
                    String today = dayFormat.format(Long.valueOf(now));
                    // The default time is 09:00. Only an upper bound is applied: an hour above 23
                    // becomes 23 and a minute above 59 becomes 59.
                    int hour = RangesKt.coerceAtMost(settings.optInt("hour", 9), 23);
                    int minute = RangesKt.coerceAtMost(settings.optInt("minute", 0), 59);

                    NotificationManager manager = context.getSystemService(NotificationManager.class);
                    // Tags of the notifications currently shown, used to decide what to refresh
                    // and what to cancel.
                    Set<String> activeTags = new LinkedHashSet<>();
                    for (StatusBarNotification notification : manager.getActiveNotifications()) {
                        if (notification.getTag() != null) {
                            activeTags.add(notification.getTag());
                        }
                    }
                    Set<String> active = new LinkedHashSet<>();
                    Long nextAt = null;
                    for (int i = 0; i < candidates.length(); i++) {
                        JSONObject candidate = candidates.getJSONObject(i);
                        String type = candidate.optString("type");
                        boolean piggyCycle = Intrinsics.areEqual(type, "piggyBank");
                        // Piggy-bank candidates always use the current month's end window,
                        // whatever dates the candidate carries.
                        MonthEndWindow piggy = piggyCycle
                                ? TimeWindows.monthEnd(now, zone, hour, minute)
                                : null;
                        // A subscription without cycleStartOn falls back to dueOn, like other
                        // types.
                        CycleWindow cycle = candidate.has("cycleStartOn") && Intrinsics.areEqual(type, "subscription")
                                ? buildCycleWindow(candidate.getString("cycleStartOn"), today, zone, hour, minute)
                                : null;
                        // Other candidates must carry dueOn. A missing value throws, and the whole
                        // sync fails into the catch below.
                        String due = piggy != null ? piggy.day
                                : cycle != null ? cycle.day : candidate.getString("dueOn");
                        // Shared candidates ignore the category switches. Piggy banks and
                        // subscriptions are on by default, while every other type needs "enabled"
                        // set to true.
                        boolean category = candidate.optBoolean("shared", false)
                                                || (Intrinsics.areEqual(type, "piggyBank") ? settings.optBoolean("piggyBankEnabled", true)
                                                : Intrinsics.areEqual(type, "subscription") ? settings.optBoolean("subscriptionsEnabled", true)
                                                : settings.optBoolean("enabled", false));
                        // When posting is not allowed, every candidate is skipped. nextAt then
                        // stays null, which clears the alarm, and the cleanup loop cancels all
                        // reminder notifications.
                        if (!eligible || !category) {
                            continue;
                        }
                        // Piggy-bank reminders go to their own channel; a channel the user turned off is skipped
                        String channel = piggyCycle ? "piggy_bank_month_end" : "payments_due";
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            NotificationChannel channelInstance = manager.getNotificationChannel(channel);
                            if (channelInstance != null && channelInstance.getImportance()
                                    == NotificationManager.IMPORTANCE_NONE) {
                                continue;
                            }
                        }
                        // Zero-padded yyyy-MM-dd strings sort chronologically, so a string
                        // comparison drops due days before today.
                        if (due.compareTo(today) < 0) {
                            continue;
                        }
                        // The month or cycle suffix gives each occurrence its own key and tag.
                        // That lets a recurring reminder be delivered again in the next period,
                        // while still being delivered once per period.
                        String key = candidate.getString("key") + (piggyCycle ? "@" + piggy.month
                                : cycle != null ? "@" + cycle.day : "");
                        String tag = DELIVERY_TAG + ":" + key;
                        // The parsed parts are used only for fixed dueOn dates, which must be in
                        // yyyy-MM-dd form.
                        Iterable parts = (Iterable) StringsKt.split(due, new char[]{'-'}, false, 0);
                        ArrayList<Integer> date = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(parts, 10));
                        for (String part : (Iterable<String>) parts) {
                            date.add(Integer.valueOf(Integer.parseInt(part)));
                        }
                        long alarmAt;
                        if (piggy != null) {
                            alarmAt = piggy.startMillis;
                        } else if (cycle != null) {
                            alarmAt = cycle.startMillis;
                        } else {
                            Calendar calendar = Calendar.getInstance(zone);
                            calendar.clear();
                            calendar.set(date.get(0), date.get(1) - 1, date.get(2), hour, minute, 0);
                            alarmAt = calendar.getTimeInMillis();
                        }
                        // Already delivered today: it is re-posted only while still shown, so a
                        // notification the user dismissed stays gone. Keeping it in active
                        // protects it from the cancel loop.
                        if (due.equals(today) && delivered.has(key)) {
                            if (activeTags.contains(tag)) {
                                active.add(tag);
                                manager.notify(tag, 0, buildNotification(context, candidate));
                            }
                        } else if (due.equals(today) && alarmAt <= now) {
                            manager.notify(tag, 0, buildNotification(context, candidate));
                            delivered.put(key, true);
                            active.add(tag);
                        } else if (!delivered.has(key) && (nextAt == null || alarmAt < nextAt)) {
                            nextAt = alarmAt;
                        }
                        // The window's recompute instant is also considered, so a sync runs again
                        // when the month or cycle rolls over, even if nothing else is pending.
                        if (piggy != null
                                && (nextAt == null || piggy.nextAt < nextAt)) {
                            nextAt = piggy.nextAt;
                        }
                        if (cycle != null
                                && (nextAt == null || cycle.nextAt < nextAt)) {
                            nextAt = cycle.nextAt;
                        }
                    }
                    // Reminder notifications not re-posted or posted in this pass, such as
                    // past-due or disabled ones, are removed.
                    for (String notification : activeTags) {
                        if (notification.startsWith(DELIVERY_TAG + ":") && !active.contains(notification)) {
                            manager.cancel(notification, 0);
                        }
                    }
                    // The delivered map is written back so later syncs skip keys already shown.
                    ContentValues values = new ContentValues();
                    values.put("key", "reminders.delivered");
                    values.put("value", delivered.toString());
                    database.insertWithOnConflict("app_meta", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    scheduleNextAlarm(context, nextAt);
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
            }

            // A successful run clears any earlier error text.
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove("error").apply();
            if (isTestBuild(context)) {
                // commit() writes synchronously, so the sync time is stored before the method
                // returns.
                context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong("testLastSync", System.currentTimeMillis()).commit();
            }
            return canPostNotifications(context);
        } catch (Exception e) {
            Log.e("PaymentReminders", "Reminder synchronization failed", e);
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("error", "Не удалось настроить напоминания").apply();
            // A failure stores an error text for display and retries in 15 minutes of the app's
            // clock, which scheduleNextAlarm shifts back onto real time. The exception is then
            // rethrown.
            scheduleNextAlarm(context, ((Number) currentTime(context).getFirst()).longValue() + 15 * 60_000L);
            throw e;
        }
    }

}

/*
 * Robolectric tests that drive the payment-reminder method channel through MainActivity's
 * messenger. They check the resulting notifications, alarms, preferences and app_meta rows in
 * budget.db. setUp builds the activity, records Dart-bound calls in toDart, grants the
 * notification permission, enables reminders at 00:00 and configures the channel with that
 * database; each test starts from this state. Work hops between the main looper and
 * PaymentReminders.EXECUTOR, so call() drains both before it reads the reply. Due dates come from
 * PaymentReminders.currentTime, so day offsets hold in any zone.
 */
package app.audio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import app.schedule.TimeWindows;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import kotlin.Pair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import ru.obvovex.family_budget.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class PaymentRemindersTest {
  private static final String CHANNEL = "family_budget/payment_reminders";
  private static final String POST = "android.permission.POST_NOTIFICATIONS";
  private ActivityController<MainActivity> controller;
  private MainActivity activity;
  private NotificationManager manager;
  /**
   * Each entry is channel, method and arguments joined by spaces.
   */
  private final List<String> toDart = new ArrayList<>();

  @Before
  public void setUp() throws Exception {
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    activity = controller.get();
    activity.messenger.dart = (channel, call, result) -> toDart.add(channel + " " + call.method + " " + call.arguments);
    manager = activity.getSystemService(NotificationManager.class);
    shadowOf((Application) activity.getApplicationContext()).grantPermissions(POST);
    SQLiteDatabase db = activity.openOrCreateDatabase("budget.db", 0, null);
    db.execSQL("CREATE TABLE app_meta(key TEXT PRIMARY KEY, value TEXT)");
    db.close();
    // With the reminder time at 00:00, today's window is already open and the next alarm falls on
    // tomorrow's midnight.
    meta("reminders.settings", "{\"hour\":0,\"minute\":0,\"enabled\":true}");
    // A null reply means configure accepted the path; a refusal fails setUp at once.
    assertNull(call("configure", activity.getDatabasePath("budget.db").getPath()));
  }

  private Object call(String method, Object args) throws Exception {
    // Starts as none so a missing reply is distinguishable from a null success.
    Object[] reply = {"none"};
    activity.messenger.send(CHANNEL, new MethodCall(method, args), new MethodChannel.Result() {
      public void success(Object r) { reply[0] = r; }
      public void error(String code, String message, Object details) { reply[0] = "error:" + code; }
      public void notImplemented() { reply[0] = "notImplemented"; }
    });
    drain();
    return reply[0];
  }

  private void drain() throws Exception {
    shadowOf(Looper.getMainLooper()).idle();
    // Blocking on an empty task lets work that the first idle queued on EXECUTOR run before the
    // reply is read.
    PaymentReminders.EXECUTOR.submit(() -> {}).get();
    // A second idle delivers what the executor posted back to the main thread, such as the reply.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private void meta(String key, String value) {
    SQLiteDatabase db = activity.openOrCreateDatabase("budget.db", 0, null);
    // INSERT OR REPLACE keeps one row per key, so a test can overwrite setUp's settings or earlier
    // candidates.
    db.execSQL("INSERT OR REPLACE INTO app_meta(key, value) VALUES (?, ?)", new Object[] {key, value});
    db.close();
  }

  private String meta(String key) {
    SQLiteDatabase db = activity.openOrCreateDatabase("budget.db", 0, null);
    try (Cursor c = db.rawQuery("SELECT value FROM app_meta WHERE key = ?", new String[] {key})) {
      // A missing key gives null; finally closes the database even if the query throws.
      return c.moveToFirst() ? c.getString(0) : null;
    } finally {
      db.close();
    }
  }

  /** The app's date, offset by days, and that day's 00:00 as an instant. */
  private Calendar day(int offset) {
    // Uses the same clock and zone as PaymentReminders, so both agree on which day is today.
    Pair<Long, TimeZone> now = PaymentReminders.currentTime(activity);
    Calendar calendar = Calendar.getInstance(now.getSecond());
    calendar.setTimeInMillis(now.getFirst());
    // set() leaves milliseconds untouched, so the next line clears them; 14:37:12.345 becomes
    // 00:00:00.000 on the same day.
    calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    // Adding to DAY_OF_MONTH rolls across month ends and keeps local midnight even across a DST
    // change.
    calendar.add(Calendar.DAY_OF_MONTH, offset);
    return calendar;
  }

  private JSONObject candidate(String key, String type, int dueInDays) throws Exception {
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    // Formatting in the default zone could shift dueOn by one day near midnight.
    format.setTimeZone(PaymentReminders.currentTime(activity).getSecond());
    return new JSONObject().put("key", key).put("planId", "plan-" + key).put("type", type)
        .put("body", "Pay " + key).put("dueOn", format.format(day(dueInDays).getTime()));
  }

  private void candidates(JSONObject... items) {
    meta("reminders.candidates", new JSONArray(java.util.Arrays.asList(items)).toString());
  }

  private List<String> tags() {
    List<String> tags = new ArrayList<>();
    for (StatusBarNotification n : manager.getActiveNotifications()) {
      tags.add(n.getTag());
    }
    return tags;
  }

  private long nextAlarm() {
    // -1 means the value was never written; a sync that arms no alarm is expected to store 0.
    return activity.getSharedPreferences("payment_reminders", 0).getLong("nextAlarm", -1);
  }

  @Test
  public void configureAcceptsOnlyFilesInTheDataDir() throws Exception {
    // A path outside the data directory and a missing file are both refused, and the database path
    // stored by setUp stays in place.
    assertEquals("error:configuration", call("configure", "/etc/passwd"));
    assertEquals("error:configuration", call("configure", activity.getDatabasePath("missing.db").getPath()));
    assertEquals(activity.getDatabasePath("budget.db").getCanonicalPath(),
        activity.getSharedPreferences("payment_reminders", 0).getString("database", null));
  }

  @Test
  public void syncPostsDueRemindersAndArmsTheNextAlarm() throws Exception {
    // a and c are due today and b tomorrow; c is already delivered, so only a should be posted.
    candidates(candidate("a", "payment", 0), candidate("b", "payment", 1), candidate("c", "payment", 0));
    meta("reminders.delivered", "{\"c\":true}");
    assertEquals(true, call("sync", null));
    assertEquals(List.of("payment_due:a"), tags());
    Notification n = manager.getActiveNotifications()[0].getNotification();
    assertEquals("payments_due", n.getChannelId());
    assertEquals("Pay a", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    assertEquals(Notification.VISIBILITY_PRIVATE, n.visibility);
    // a is added after the existing c key, in insertion order.
    assertEquals("{\"c\":true,\"a\":true}", meta("reminders.delivered"));
    // The stored value and the armed alarm must both equal tomorrow's midnight.
    long tomorrow = day(1).getTimeInMillis();
    assertEquals(tomorrow, nextAlarm());
    assertEquals(tomorrow, shadowOf(activity.getSystemService(android.app.AlarmManager.class))
        .peekNextScheduledAlarm().triggerAtTime);
  }

  @Test
  public void pastDeliveredAndStaleRemindersAreNotShown() throws Exception {
    candidates(candidate("a", "payment", 0));
    call("sync", null);
    // a is dismissed after its first delivery, and a stray payment_due:old notification is posted.
    manager.cancel("payment_due:a", 0);
    manager.notify("payment_due:old", 0, new Notification.Builder(activity, "payments_due").build());
    // a is already delivered and past is due yesterday, so nothing is shown and the stray
    // notification is expected to be removed.
    candidates(candidate("a", "payment", 0), candidate("past", "payment", -1));
    call("sync", null);
    assertEquals(List.of(), tags());
    assertEquals("{\"a\":true}", meta("reminders.delivered"));
    assertEquals(0, nextAlarm());
    assertNull(shadowOf(activity.getSystemService(android.app.AlarmManager.class)).peekNextScheduledAlarm());
  }

  @Test
  public void disabledChannelOrSettingSkipsReminders() throws Exception {
    // The disabled payments_due channel blocks the payment candidate, and piggyBankEnabled false
    // blocks the other one.
    manager.createNotificationChannel(new NotificationChannel("payments_due", "off", NotificationManager.IMPORTANCE_NONE));
    candidates(candidate("a", "payment", 0), candidate("s", "piggyBank", 0));
    meta("reminders.settings", "{\"hour\":0,\"minute\":0,\"enabled\":true,\"piggyBankEnabled\":false}");
    call("sync", null);
    assertEquals(List.of(), tags());
    assertEquals(0, nextAlarm());
  }

  @Test
  public void withoutPermissionNothingIsPosted() throws Exception {
    shadowOf((Application) activity.getApplicationContext()).denyPermissions(POST);
    candidates(candidate("a", "payment", 0));
    assertEquals(false, call("sync", null));
    assertEquals(List.of(), tags());
    // Nothing is marked delivered, so a later sync with permission can still post a.
    assertEquals("{}", meta("reminders.delivered"));
  }

  @Test
  public void failedSyncStoresTheErrorAndRetriesIn15Minutes() throws Exception {
    meta("reminders.candidates", "not json");
    long before = PaymentReminders.currentTime(activity).getFirst();
    assertEquals(false, call("sync", null));
    assertNotNull(activity.getSharedPreferences("payment_reminders", 0).getString("error", null));
    // A retry alarm is expected at least 15 minutes (900000 ms) after the time read before the
    // call.
    assertTrue(nextAlarm() >= before + 15 * 60_000L);
  }

  @Test
  public void alarmResyncs() throws Exception {
    // b is due tomorrow, so this sync posts nothing but arms the alarm that is fired below.
    candidates(candidate("b", "payment", 1));
    call("sync", null);
    assertEquals(List.of(), tags());
    candidates(candidate("a", "payment", 0));
    ShadowAlarmManager alarms = shadowOf(activity.getSystemService(android.app.AlarmManager.class));
    alarms.fireAlarm(alarms.peekNextScheduledAlarm());
    drain();
    assertEquals(List.of("payment_due:a"), tags());
  }

  @Test
  public void tapOpensThePlan() throws Exception {
    candidates(candidate("a", "payment", 0));
    call("sync", null);
    // The saved content intent is what a tap delivers; newIntent replays it on the running
    // activity.
    Intent tap = shadowOf(manager.getActiveNotifications()[0].getNotification().contentIntent).getSavedIntent();
    controller.newIntent(tap);
    assertEquals(List.of(CHANNEL + " openPlan plan-a"), toDart);
  }

  @Test
  public void requestPermissionAsksOnceAndAnswers() throws Exception {
    shadowOf((Application) activity.getApplicationContext()).denyPermissions(POST);
    Object[] reply = {null};
    activity.messenger.send(CHANNEL, new MethodCall("requestPermission", null), new MethodChannel.Result() {
      public void success(Object r) { reply[0] = r; }
      public void error(String code, String message, Object details) { reply[0] = code; }
      public void notImplemented() {}
    });
    // The first request stays unanswered while the permission prompt with code 9001 is open.
    assertEquals(9001, shadowOf(activity).getLastRequestedPermission().requestCode);
    // A second request made while one is pending is refused with busy.
    assertEquals("error:busy", call("requestPermission", null));
    shadowOf((Application) activity.getApplicationContext()).grantPermissions(POST);
    // The result for code 9001 answers the first, pending request with true.
    activity.onRequestPermissionsResult(9001, new String[] {POST}, new int[] {PackageManager.PERMISSION_GRANTED});
    assertEquals(true, reply[0]);
  }

  @Test
  public void takeLaunchPlanHandsThePlanOutOnce() throws Exception {
    activity.setIntent(new Intent().putExtra("paymentReminderPlanId", "p1"));
    assertEquals("p1", call("takeLaunchPlan", null));
    // The plan id is handed out only once; a second call returns null.
    assertNull(call("takeLaunchPlan", null));
  }

  @Test
  public void openSettingsOpensTheAppsNotificationSettings() throws Exception {
    assertNull(call("openSettings", null));
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, started.getAction());
    assertEquals(activity.getPackageName(), started.getStringExtra(Settings.EXTRA_APP_PACKAGE));
  }

  @Test
  public void debugCallsAreClosedInTheNormalBuild() throws Exception {
    // debugNextAlarm is expected to be unavailable in this build.
    assertEquals("notImplemented", call("debugNextAlarm", null));
  }

  @Test
  public void windows() throws Exception {
    TimeZone moscow = TimeZone.getTimeZone("Europe/Moscow");
    // 2024-01-31T22:00Z is already 1 February in Moscow.
    MonthEndWindow month = TimeWindows.monthEnd(1706738400000L, moscow, 9, 30);
    assertEquals("2024-02", month.month);
    assertEquals("2024-02-29", month.day);
    assertEquals(1709188200000L, month.startMillis); // 2024-02-29T09:30+03:00
    assertEquals(1709240400000L, month.nextAt); // 2024-03-01T00:00+03:00
    // A cycle window falls on the end day at 09:30 local time and repeats exactly 30 days of
    // milliseconds later.
    CycleWindow first = PaymentReminders.buildCycleWindow("2024-01-01", "2024-01-30", moscow, 9, 30);
    assertEquals("2024-01-30", first.day);
    assertEquals(1706596200000L, first.startMillis); // 2024-01-30T09:30+03:00
    assertEquals(first.startMillis + 30 * 86_400_000L, first.nextAt);
    // An end day one day later moves the expected window day to the last day of the following
    // month.
    assertEquals("2024-02-29", PaymentReminders.buildCycleWindow("2024-01-01", "2024-01-31", moscow, 9, 30).day);
  }
}

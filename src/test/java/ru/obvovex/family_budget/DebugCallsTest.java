/*
 * Drives the test build's debug-only calls through MainActivity's messenger, covering clock
 * override, alarm and month-end window, the reminder receiver, notification tap and dismiss, task
 * moves, and the invite, recovery and push helpers. setUp creates budget.db with reminder settings
 * and one rent candidate due on the test day, then passes the database path through "configure".
 * call() waits on both the main looper and PaymentReminders.EXECUTOR before it reads the reply.
 */
package ru.obvovex.family_budget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import app.audio.PaymentReminders;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import keystore.AndroidKeyStoreProvider;

/** The test build's debug calls, on a clock of 2026-03-31 08:00 UTC with reminders at 09:00. */
@RunWith(TestBuildRunner.class)
public class DebugCallsTest {
  /**
   * Epoch milliseconds. The reminder time then falls at NOW + 3600000 (one hour later), and NOW +
   * 57600000 = 1775001600000 is sixteen hours later, 00:00 UTC on 2026-04-01.
   */
  static final long NOW = 1774944000000L;
  MainActivity activity;

  @Before
  public void setUp() throws Exception {
    // Installed before the activity is built, so the keystore is in place for anything the
    // activity starts.
    AndroidKeyStoreProvider.install();
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Granted so the reminders' notifications can be posted and show up as active.
    shadowOf(activity.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
    SQLiteDatabase db = activity.openOrCreateDatabase("budget.db", 0, null);
    db.execSQL("CREATE TABLE app_meta(key TEXT PRIMARY KEY, value TEXT)");
    // One statement inserts two rows. The first is the 09:00 enabled setting; the second is the
    // rent candidate for plan p1, due 2026-03-31, the same day as NOW.
    db.execSQL("INSERT INTO app_meta VALUES (?, ?), (?, ?)", new Object[] {
        "reminders.settings", "{\"hour\":9,\"minute\":0,\"enabled\":true}", "reminders.candidates",
        "[{\"key\":\"rent\",\"planId\":\"p1\",\"type\":\"payment\",\"body\":\"Rent\",\"dueOn\":\"2026-03-31\"}]"});
    db.close();
    plans("configure", activity.getDatabasePath("budget.db").getPath());
  }

  Object call(String channel, String method, Object args) throws Exception {
    // The "none" default lets a caller tell no reply apart from a success whose value is null.
    Object[] reply = {"none"};
    activity.messenger.send(channel, new MethodCall(method, args), new MethodChannel.Result() {
      public void success(Object r) { reply[0] = r; }
      public void error(String code, String message, Object details) { reply[0] = "error:" + code; }
      public void notImplemented() { reply[0] = "notImplemented"; }
    });
    // Each round idles the main looper, then submits an empty task to the executor and waits on
    // it. This gives work passed back and forth between the two up to three hops to finish before
    // the reply is read.
    for (int i = 0; i < 3; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      PaymentReminders.EXECUTOR.submit(() -> {}).get();
    }
    shadowOf(Looper.getMainLooper()).idle();
    return reply[0];
  }

  Object plans(String method, Object args) throws Exception {
    return call("family_budget/payment_reminders", method, args);
  }

  Object shared(String method, Object args) throws Exception {
    return call("family_budget/shared_access", method, args);
  }

  @Test
  public void clockAlarmWindowAndReceiver() throws Exception {
    plans("debugSetClock", Map.of("now", NOW, "zone", "UTC"));
    assertEquals(true, plans("sync", null));
    // The next alarm is today at 09:00, one hour after NOW.
    assertEquals(NOW + 3600000L, plans("debugNextAlarm", null));
    // For March the window day is the 31st at 09:00, and nextAt is midnight UTC on April 1.
    assertEquals(Map.of("month", "2026-03", "day", "2026-03-31", "at", NOW + 3600000L, "nextAt", 1775001600000L),
        plans("debugMonthEndWindow", Map.of("now", NOW, "zone", "UTC", "hour", 9, "minute", 0)));
    // Moves the clock to 09:00, the alarm time, before the receiver runs, so it posts the rent
    // notification tagged "payment_due:rent".
    plans("debugSetClock", Map.of("now", NOW + 3600000L, "zone", "UTC"));
    plans("debugReceiver", null);
    plans("debugNextAlarm", null);
    List<Map<String, Object>> snapshot = (List<Map<String, Object>>) plans("debugSnapshot", null);
    assertEquals("payment_due:rent", snapshot.get(0).get("tag"));
    assertEquals("Rent", snapshot.get(0).get("text"));
  }

  @Test
  public void tapDismissAndTaskMoves() throws Exception {
    plans("debugSetClock", Map.of("now", NOW + 3600000L, "zone", "UTC"));
    plans("sync", null);
    // Tapping a posted tag returns true and starts an activity carrying the plan id; an unknown
    // tag returns false.
    assertEquals(true, plans("debugTap", "payment_due:rent"));
    assertEquals("p1", shadowOf(activity.getApplication()).getNextStartedActivity().getStringExtra("paymentReminderPlanId"));
    assertEquals(false, plans("debugTap", "payment_due:none"));
    plans("debugDismiss", "payment_due:rent");
    assertEquals(0, activity.getSystemService(NotificationManager.class).getActiveNotifications().length);
    // debugBackground replies with null; debugForeground then starts MainActivity again.
    assertEquals(null, plans("debugBackground", null));
    plans("debugForeground", null);
    assertEquals(MainActivity.class.getName(),
        shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void inviteRecoveryAndPush() throws Exception {
    shared("debugSetInvite", "obvovex://invite/dbg42");
    // The invite token is the last path segment of the URI set just before.
    assertEquals("dbg42", shared("takeInvite", null));
    shared("protectRecoveryScreen", true);
    shared("copyRecoveryCode", "RC-1234");
    // The privacy state reflects the two preceding calls: the secure screen is on and the copied
    // code is marked sensitive.
    assertEquals(Map.of("secureScreen", true, "clipboardSensitive", true, "clipboardEmpty", false),
        shared("debugRecoveryPrivacy", null));
    shared("enableSharedPush", null);
    shared("debugDeliverPush", Map.of("eventId", "e9", "walletId", "w1", "eventType", "expense_created"));
    Map<String, Object> state = (Map<String, Object>) shared("debugPushState", null);
    // The delivered event id is recorded both as seen and as visible.
    assertTrue(((Map<?, ?>) state.get("seen")).containsKey("e9"));
    assertEquals(List.of("e9"), state.get("visible"));
  }
}

/*
 * Tests the app's push layer end to end under Robolectric: enabling shared push over the
 * shared-access channel, storing the FCM and RuStore tokens in "shared_push" preferences, posting
 * wallet notifications from delivered FCM messages, skipping repeated event ids through
 * "shared_push_seen", and erasing everything with a deferred remote cleanup. Each test starts a
 * MainActivity whose Dart side is replaced by a recorder that fills dartCalls. It then drives the
 * activity through call() on the channel or deliver() on the FCM service. await() waits for work
 * that finishes on other threads or on later main-looper turns. setUp resets Firebase and the
 * static cleanup flag so that no test sees another test's state.
 */
package app.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import ru.obvovex.family_budget.BudgetFcmService;
import ru.obvovex.family_budget.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class PushMigratorTest {
  /**
   * One day in milliseconds, used to backdate seen-event timestamps around the seven-day window.
   */
  private static final long DAY = 86_400_000L;
  /**
   * Each entry is "channel method" for a call the Java side made toward Dart, added by the lambda
   * installed in start().
   */
  private final List<String> dartCalls = new ArrayList<>();
  private Application app;
  private NotificationManager manager;

  @Before
  public void setUp() {
    // Each test is a new process: no Firebase app, no running cleanup.
    FirebaseApp.clearInstancesForTest();
    // The flag is static and lives for the whole process; a test that ended mid-cleanup would
    // otherwise make enableSharedPush refuse in the next test.
    PushMigrator.pushCleanupRunning = false;
    app = RuntimeEnvironment.getApplication();
    // Granting notification permission up front lets pushes post;
    // requestPushPermissionIsOfferedOnce denies it again for its own case.
    shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
    manager = app.getSystemService(NotificationManager.class);
  }

  private MainActivity start() {
    // setup() runs the activity through create, start and resume, so its messenger and channels
    // exist before any call.
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Outgoing calls never reach an engine: they are only recorded, and their result is never
    // answered.
    activity.messenger.dart = (channel, call, result) -> dartCalls.add(channel + " " + call.method);
    return activity;
  }

  /**
   * Polls up to 500 times, running pending main-looper tasks and sleeping 10 ms each round, so a
   * condition fed by a background thread gets about five seconds before the "timed out" failure.
   */
  private static void await(BooleanSupplier condition) {
    for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
    assertTrue("timed out", condition.getAsBoolean());
  }

  /** A call from the Dart side on the shared-access channel; an error reply is "error:code". */
  private static Object call(MainActivity activity, String method, Object args) {
    // Single-element arrays let the anonymous Result write back from inside its callbacks.
    Object[] reply = new Object[1];
    boolean[] done = new boolean[1];
    activity.messenger.send("family_budget/shared_access", new MethodCall(method, args), new MethodChannel.Result() {
      public void success(Object result) { reply[0] = result; done[0] = true; }
      public void error(String code, String message, Object details) { reply[0] = "error:" + code; done[0] = true; }
      public void notImplemented() { reply[0] = "notImplemented"; done[0] = true; }
    });
    // The reply may arrive on a later looper turn or from another thread, so this waits for
    // whichever of the three callbacks fires.
    await(() -> done[0]);
    return reply[0];
  }

  private SharedPreferences prefs(String name) {
    return app.getSharedPreferences(name, Context.MODE_PRIVATE);
  }

  private void deliver(Map<String, String> data) {
    // Builds the intent the Firebase library hands its messaging service for an incoming message
    // carrying this data map.
    Intent intent = FirebaseMessagingService.messageIntent(app, data);
    // create() followed by startCommand runs the service's message handling on the test thread, so
    // the notification exists when this returns.
    Robolectric.buildService(BudgetFcmService.class, intent).create().startCommand(0, 1);
  }

  private static Map<String, String> push(String eventId, String walletId) {
    Map<String, String> data = new HashMap<>();
    data.put("eventId", eventId);
    data.put("walletId", walletId);
    // "addMember" is the event type whose title and body fcmMessagePostsSharedWalletNotification
    // checks.
    data.put("eventType", "addMember");
    return data;
  }

  /**
   * Returns the first active notification whose tag equals the given one, or null if there is
   * none; the tests look notifications up by the event id they delivered.
   */
  private StatusBarNotification posted(String tag) {
    for (StatusBarNotification notification : manager.getActiveNotifications()) {
      if (tag.equals(notification.getTag())) {
        return notification;
      }
    }
    return null;
  }

  private boolean tokensStored() {
    // Both keys must be present, because the two registrations finish independently of each other.
    return prefs("shared_push").contains("fcm") && prefs("shared_push").contains("rustore");
  }

  @Test
  public void appStartRegistersBothTokensAndTellsDart() {
    // Only this test seeds a stored privacy version before start; with it, tokens are expected
    // after a restart alone, with no enableSharedPush call.
    prefs("shared_privacy").edit().putInt("version", 1).commit();
    start();
    // The process starts again under the running UI, so the tokens arrive once the channel is up.
    app.onCreate();
    // At least two Dart calls are awaited, and the first of them must be the token-change notice.
    await(() -> tokensStored() && dartCalls.size() >= 2);
    assertEquals("family_budget/shared_access pushTokensChanged", dartCalls.get(0));
  }

  @Test
  public void enableSharedPushMigratesAndPushTokensAnswersBoth() {
    MainActivity activity = start();
    // Before enabling, pushTokens answers an empty map rather than null.
    assertEquals(new HashMap<>(), call(activity, "pushTokens", null));
    // The reply is null on success, and the migration flag is already set when it arrives, while
    // the tokens come later.
    assertEquals(null, call(activity, "enableSharedPush", null));
    assertTrue(PushMigrator.isMigrated(app));
    await(this::tokensStored);
    Map<?, ?> tokens = (Map<?, ?>) call(activity, "pushTokens", null);
    assertEquals(prefs("shared_push").getString("fcm", null), tokens.get("fcm"));
    assertEquals(prefs("shared_push").getString("rustore", null), tokens.get("rustore"));
    // An installation id exists only after migration; notMigratedPostsNothingAndKeepsNoToken
    // expects null without it.
    assertNotNull(call(activity, "firebaseInstallationId", null));
  }

  @Test
  public void fcmMessagePostsSharedWalletNotification() {
    MainActivity activity = start();
    call(activity, "enableSharedPush", null);
    // setPushWallets takes a map from wallet id to display name; the name given for w1 appears in
    // the body checked below.
    call(activity, "setPushWallets", Map.of("w1", "Дом"));
    deliver(push("e1", "w1"));
    Notification notification = posted("e1").getNotification();
    assertEquals("shared_wallets", notification.getChannelId());
    assertEquals("Добавлен участник кошелька", notification.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("Кошелёк «Дом». Откройте кошелёк, чтобы посмотреть подробности.",
        notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    // Private visibility keeps the wallet name off a locked screen, where only the public
    // version's generic title is shown.
    assertEquals(Notification.VISIBILITY_PRIVATE, notification.visibility);
    assertEquals("Общий кошелёк", notification.publicVersion.extras.getString(Notification.EXTRA_TITLE));
    // Posting records the event id as seen, which is what lets a repeated delivery be skipped.
    assertTrue(prefs("shared_push_seen").contains("e1"));
  }

  @Test
  public void repeatedEventAndBlankWalletPostNothing() {
    MainActivity activity = start();
    call(activity, "enableSharedPush", null);
    deliver(push("e1", "w1"));
    // Cancelling the first notification means any second post would show up, so an empty list
    // proves the repeat was skipped.
    manager.cancelAll();
    deliver(push("e1", "w1"));
    // A wallet id made only of spaces counts as blank: such an event posts nothing and is not
    // recorded as seen.
    deliver(push("e2", " "));
    assertEquals(0, manager.getActiveNotifications().length);
    assertFalse(prefs("shared_push_seen").contains("e2"));
  }

  @Test
  public void seenEventsOlderThanSevenDaysArePruned() {
    MainActivity activity = start();
    call(activity, "enableSharedPush", null);
    long now = System.currentTimeMillis();
    // Seen ids map to a timestamp in ms. At 8 days old "old" is past the seven-day window and at 6
    // days "recent" is inside it, so after the next delivery only "recent" and the new "e1"
    // remain.
    prefs("shared_push_seen").edit().putLong("old", now - 8 * DAY).putLong("recent", now - 6 * DAY).commit();
    deliver(push("e1", "w1"));
    Map<String, ?> seen = prefs("shared_push_seen").getAll();
    assertEquals(java.util.Set.of("recent", "e1"), seen.keySet());
  }

  @Test
  public void disabledChannelPostsNothingAndPushIsNotAllowed() {
    MainActivity activity = start();
    call(activity, "enableSharedPush", null);
    assertEquals(true, call(activity, "pushAllowed", null));
    // Recreating the channel with importance none is how a channel turned off by the user looks to
    // the app. The push is then dropped without marking e1 as seen, and pushAllowed turns false.
    manager.createNotificationChannel(new NotificationChannel("shared_wallets", "Общие кошельки", NotificationManager.IMPORTANCE_NONE));
    deliver(push("e1", "w1"));
    assertEquals(0, manager.getActiveNotifications().length);
    assertFalse(prefs("shared_push_seen").contains("e1"));
    assertEquals(false, call(activity, "pushAllowed", null));
  }

  @Test
  public void notMigratedPostsNothingAndKeepsNoToken() {
    MainActivity activity = start();
    deliver(push("e1", "w1"));
    assertEquals(0, manager.getActiveNotifications().length);
    // Without migration no Firebase installation is made, so its id is null.
    assertEquals(null, call(activity, "firebaseInstallationId", null));
  }

  @Test
  public void newTokenIsStoredAndDartIsTold() {
    MainActivity activity = start();
    call(activity, "enableSharedPush", null);
    // Waiting for both tokens and the initial Dart calls first keeps those earlier calls from
    // being mistaken for the one this test checks.
    await(() -> tokensStored() && dartCalls.size() >= 2);
    dartCalls.clear();
    // The intent carries the new token in its "token" extra, and the service must store it under
    // "fcm".
    Intent intent = FirebaseMessagingService.newTokenIntent(app);
    Robolectric.buildService(BudgetFcmService.class, intent).create().startCommand(0, 1);
    assertEquals(intent.getStringExtra("token"), prefs("shared_push").getString("fcm", null));
    await(() -> dartCalls.contains("family_budget/shared_access pushTokensChanged"));
  }

  @Test
  public void requestPushPermissionIsOfferedOnce() {
    // With the permission denied, the activity has to make a real request rather than answer true
    // at once.
    shadowOf(app).denyPermissions("android.permission.POST_NOTIFICATIONS");
    MainActivity activity = start();
    Object[] reply = new Object[1];
    activity.requestNotificationPermission(new MethodChannel.Result() {
      public void success(Object result) { reply[0] = result; }
      public void error(String code, String message, Object details) {}
      public void notImplemented() {}
    }, true);
    // Request code 9001 ties the result below to this request; -1 is PERMISSION_DENIED, so the
    // pending reply becomes false.
    assertEquals(9001, shadowOf(activity).getLastRequestedPermission().requestCode);
    activity.onRequestPermissionsResult(9001, new String[]{"android.permission.POST_NOTIFICATIONS"}, new int[]{-1});
    assertEquals(false, reply[0]);
    // After the refusal, the channel method answers false as well.
    assertEquals(false, call(activity, "requestPushPermission", null));
  }

  @Test
  public void eraseClearsPushAndCleanupDeletesTheRegistrations() {
    keystore.AndroidKeyStoreProvider.install();
    MainActivity activity = start();
    call(activity, "enableSharedPush", null);
    await(this::tokensStored);
    String fcm = prefs("shared_push").getString("fcm", null);
    String rustore = prefs("shared_push").getString("rustore", null);
    // Kept for comparison: after the cleanup and a second enable, both tokens and the installation
    // id must all differ.
    Object installationId = call(activity, "firebaseInstallationId", null);
    deliver(push("e1", "w1"));
    // The reply comes once local state is gone: the migration flag, active notifications and both
    // push preference files are cleared before it, while the remote deregistration runs
    // afterwards.
    assertEquals(null, call(activity, "eraseSharedAccess", null));
    assertFalse(PushMigrator.isMigrated(app));
    assertEquals(0, manager.getActiveNotifications().length);
    assertEquals(0, prefs("shared_push").getAll().size() + prefs("shared_push_seen").getAll().size());
    // Refused while the cleanup is pending.
    assertEquals("error:shared_access", call(activity, "enableSharedPush", null));
    // A missing flag reads as true here, so only an explicit false counts as done; each flag is
    // cleared when its own deregistration finishes.
    await(() -> !prefs("shared_privacy").getBoolean("cleanupFcm", true)
        && !prefs("shared_privacy").getBoolean("cleanupRuStore", true) && !PushMigrator.pushCleanupRunning);
    assertEquals(null, call(activity, "enableSharedPush", null));
    await(this::tokensStored);
    assertNotEquals(fcm, prefs("shared_push").getString("fcm", null));
    assertNotEquals(rustore, prefs("shared_push").getString("rustore", null));
    assertNotEquals(installationId, call(activity, "firebaseInstallationId", null));
  }

  @Test
  public void pendingCleanupFinishesAtNextStart() {
    // Flags are left set as if an earlier process died before cleanup; the app.onCreate below acts
    // as the next start, which must pick them up and clear them.
    prefs("shared_privacy").edit().putBoolean("cleanupFcm", true).putBoolean("cleanupRuStore", true).commit();
    app.onCreate();
    await(() -> !prefs("shared_privacy").getBoolean("cleanupFcm", true)
        && !prefs("shared_privacy").getBoolean("cleanupRuStore", true));
  }
}

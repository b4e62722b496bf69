/*
 * The start: runs the app under Robolectric (BudgetApplication from the manifest, then MainActivity) and plays the
 * Dart side and the host from a script file, one step a line (see the cases of step(); $DATA, $TODAY and $TOMORROW are
 * replaced by the app's data dir and the dates), printing every reply, every call the app makes to the Dart side, and
 * the notifications and alarm that result.
 */
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.IAudioService;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import com.google.firebase.messaging.FirebaseMessagingService;
import keystore.AndroidKeyStoreProvider;
import ru.obvovex.family_budget.BudgetFcmService;
import ru.obvovex.family_budget.MainActivity;
import ru.obvovex.family_budget.TestBuildRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Start {
  static final Map<String, String> CHANNELS = Map.of(
      "shared", "family_budget/shared_access", "plans", "family_budget/payment_reminders", "voice", "family_budget/voice");

  public static void main(String[] args) {
    if (args.length > 0) System.setProperty("start.script", args[0]);
    org.junit.runner.Result result = JUnitCore.runClasses("test".equals(System.getProperty("start.build")) ? TestBuild.class : Start.class);
    result.getFailures().forEach(f -> System.out.println("FAILED: " + f.getTrace()));
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  /** The same start as the app's test build (-Dstart.build=test), whose debug calls answer. */
  @RunWith(TestBuildRunner.class)
  public static class TestBuild extends Start {}

  Application app;
  ActivityController<MainActivity> controller;
  Map<String, String> shown = new TreeMap<>();
  AtomicInteger microphone = new AtomicInteger();
  String alarm = "none";
  Intent prompt; // the system's permission prompt the activity started, until grant or deny answers it

  @Test
  public void run() throws Exception {
    app = RuntimeEnvironment.getApplication();
    AndroidKeyStoreProvider.install(); // the device's keystore
    // The device's audio service (no other app recording) and its microphone, which plays the PCM the script feeds.
    ShadowServiceManager.addBinderService("audio", IAudioService.class, (IAudioService) Proxy.newProxyInstance(
        IAudioService.class.getClassLoader(), new Class<?>[] {IAudioService.class},
        (p, m, x) -> m.getName().equals("getActiveRecordingConfigurations") ? new ArrayList<>()
            : ReflectionHelpers.defaultValueForType(m.getReturnType().getName())));
    ReflectionHelpers.setStaticField(Class.forName("android.media.AudioRecordingMonitorImpl"), "sService", null);
    ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
      @Override
      public int readInByteArray(byte[] buffer, int offset, int length, boolean blocking) {
        int n = Math.min(length, microphone.get());
        microphone.addAndGet(-n);
        Arrays.fill(buffer, offset, offset + n, (byte) 3);
        return n;
      }
    });
    launch(null);
    report();
    for (String line : Files.readAllLines(Paths.get(System.getProperty("start.script")))) {
      line = line.trim();
      if (line.isEmpty() || line.startsWith("#")) continue;
      System.out.println("$ " + line);
      line = line.replace("$DATA", app.getApplicationInfo().dataDir)
          .replace("$TODAY", LocalDate.now().toString()).replace("$TOMORROW", LocalDate.now().plusDays(1).toString());
      String[] w = line.split(" ", 3);
      step(w[0], w.length > 1 ? w[1] : "", w.length > 2 ? w[2] : "");
      settle();
      started();
      report();
    }
  }

  void step(String action, String a, String b) throws Exception {
    switch (action) {
      case "call": { // call <shared|plans|voice> <method> [json arguments]; the reply is printed when it comes
        String method = b.split(" ", 2)[0];
        if (controller == null) {
          System.out.println("  the app is closed");
          break;
        }
        boolean[] replied = new boolean[1];
        controller.get().messenger.send(CHANNELS.get(a), new MethodCall(method,
            b.contains(" ") ? plain(new JSONTokener(b.split(" ", 2)[1]).nextValue()) : null), new MethodChannel.Result() {
          public void success(Object r) { reply("success " + text(r)); }
          public void error(String code, String message, Object details) { reply("error " + code + ": " + message); }
          public void notImplemented() { reply("not implemented"); }
          void reply(String text) { replied[0] = true; System.out.println("  reply to " + method + ": " + text); }
        });
        for (int i = 0; i < 100 && !replied[0]; i++) {
          settle();
          ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        break;
      }
      case "grant": // grant <permission>: granted, and a pending prompt for it answered as the system dialog does
        shadowOf(app).grantPermissions(a);
        answer(a, PackageManager.PERMISSION_GRANTED);
        break;
      case "deny": // deny <permission>: denied, and a pending prompt for it answered denied
        shadowOf(app).denyPermissions(a);
        answer(a, PackageManager.PERMISSION_DENIED);
        break;
      case "meta": { // meta <database file under the data dir> <key> <json value>: the Dart side's app_meta table
        File file = new File(a);
        file.getParentFile().mkdirs();
        try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null)) {
          db.execSQL("CREATE TABLE IF NOT EXISTS app_meta(key TEXT PRIMARY KEY, value TEXT)");
          ContentValues row = new ContentValues();
          row.put("key", b.split(" ", 2)[0]);
          row.put("value", b.split(" ", 2)[1]);
          db.insertWithOnConflict("app_meta", null, row, SQLiteDatabase.CONFLICT_REPLACE);
        }
        break;
      }
      case "alarm": { // alarm: the scheduled alarm fires
        ShadowAlarmManager.ScheduledAlarm next = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        if (next == null) System.out.println("  no alarm scheduled");
        else {
          System.out.println("  alarm fires");
          next.operation.send();
        }
        break;
      }
      case "tap": // tap <notification tag>: the user taps the notification
        for (StatusBarNotification n : manager().getActiveNotifications()) {
          if (a.equals(n.getTag())) n.getNotification().contentIntent.send();
        }
        break;
      case "fcm-message": // fcm-message <json data>: FCM delivers a data message
        Robolectric.buildService(BudgetFcmService.class,
            FirebaseMessagingService.messageIntent(app, (Map<String, String>) plain(new JSONObject(a + " " + b)))).create().startCommand(0, 1);
        break;
      case "fcm-token": // fcm-token: FCM rotates this install's token
        Robolectric.buildService(BudgetFcmService.class, FirebaseMessagingService.newTokenIntent(app)).create().startCommand(0, 1);
        break;
      case "mode": // mode <audio mode>: e.g. a call starts (2 = MODE_IN_CALL)
        app.getSystemService(AudioManager.class).setMode(Integer.parseInt(a));
        break;
      case "open": // open <uri>: a link opens the app (the running activity, or a cold start)
        deliver(new Intent(Intent.ACTION_VIEW, Uri.parse(a)));
        break;
      case "audio": // audio <seconds>: the microphone hears this much (16 kHz mono PCM16), then silence with no data
        microphone.set((int) (Double.parseDouble(a) * 32000));
        break;
      case "wait": // wait <ms>: time passes (the capture thread gets real time to read what was fed)
        for (long left = Long.parseLong(a); left > 0; left -= 50) {
          Thread.sleep(10);
          ShadowLooper.idleMainLooper(Math.min(50, left), TimeUnit.MILLISECONDS);
        }
        break;
      case "restart": // restart: the activity is destroyed and created again
        controller.pause().stop().destroy();
        launch(null);
        break;
      case "close": // close: the user leaves the app; the activity is destroyed, the process stays
        controller.pause().stop().destroy();
        controller = null;
        break;
      default:
        System.out.println("  unknown step");
    }
  }

  void launch(Intent intent) {
    controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
    prompt = null;
    controller.get().messenger.dart = (channel, call, result) ->
        System.out.println("  dart <- " + channel + " " + call.method + "(" + text(call.arguments) + ")");
  }

  /** An intent for MainActivity goes to the running singleTop activity, or starts it when none runs. */
  void deliver(Intent intent) {
    if (controller != null) controller.newIntent(intent);
    else launch(intent);
  }

  /** Answers the pending permission prompt, as the system dialog does, if it asks for this permission. */
  void answer(String permission, int result) {
    String[] names = prompt == null ? new String[0] : prompt.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
    if (!Arrays.asList(names).contains(permission)) return;
    int[] results = new int[names.length];
    Arrays.fill(results, result);
    shadowOf(controller.get()).receiveResult(prompt, Activity.RESULT_OK, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    prompt = null;
  }

  /** The activities the app started: MainActivity's intents are delivered, the others printed. */
  void started() {
    for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
      if (i.getComponent() != null && i.getComponent().getClassName().equals(MainActivity.class.getName())) {
        deliver(new Intent(i)); // a copy, as Android hands out: the app's edits don't reach the pending intent
        continue;
      }
      if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(i.getAction())) prompt = i;
      Intent wrapped = i.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
      System.out.println("  started " + i.getAction()
          + (wrapped == null ? "" : " " + wrapped.getAction() + " " + wrapped.getStringExtra(Intent.EXTRA_TEXT))
          + (i.hasExtra(Settings.EXTRA_APP_PACKAGE) ? " " + i.getStringExtra(Settings.EXTRA_APP_PACKAGE) : ""));
    }
  }

  void settle() throws InterruptedException {
    Thread.sleep(20);
    shadowOf(Looper.getMainLooper()).idle();
  }

  NotificationManager manager() {
    return app.getSystemService(NotificationManager.class);
  }

  void report() {
    Map<String, String> now = new TreeMap<>();
    for (StatusBarNotification n : manager().getActiveNotifications()) {
      Notification x = n.getNotification();
      now.put(n.getTag() + "#" + n.getId(), x.getChannelId() + ": " + x.extras.getCharSequence(Notification.EXTRA_TITLE)
          + " | " + x.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
    now.forEach((k, v) -> { if (!v.equals(shown.get(k))) System.out.println("  notification " + k + " " + v); });
    shown.keySet().forEach(k -> { if (!now.containsKey(k)) System.out.println("  notification " + k + " removed"); });
    shown = now;
    ShadowAlarmManager.ScheduledAlarm next = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
    String at = next == null ? "none" : new java.util.Date(next.getTriggerAtMs()).toInstant().toString();
    if (!at.equals(alarm)) System.out.println("  alarm " + at);
    alarm = at;
  }

  static Object plain(Object json) throws Exception {
    if (json instanceof JSONObject) {
      Map<String, Object> map = new HashMap<>();
      for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
        String key = keys.next();
        map.put(key, plain(((JSONObject) json).get(key)));
      }
      return map;
    }
    if (json instanceof JSONArray) {
      List<Object> list = new ArrayList<>();
      for (int i = 0; i < ((JSONArray) json).length(); i++) list.add(plain(((JSONArray) json).get(i)));
      return list;
    }
    return json == JSONObject.NULL ? null : json;
  }

  static String text(Object value) {
    if (value instanceof byte[]) return "byte[" + ((byte[]) value).length + "]";
    return String.valueOf(value);
  }
}

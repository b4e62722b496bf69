/*
 * Robolectric tests of the app as its manifest starts it. They check that the application class
 * and resources load, and that MainActivity's messenger routes one call per channel name to a
 * handler. They also check that destroying the activity detaches those handlers and clears the
 * static channel reference.
 */
package ru.obvovex.family_budget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.audio.PushMigrator;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/** The app as the manifest starts it, and one call on each channel through the activity's messenger. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
  /**
   * Records each reply as text in arrival order, so one list assertion can check several calls at
   * once.
   */
  static final class Reply implements MethodChannel.Result {
    final List<String> got = new ArrayList<>();
    public void success(Object result) { got.add("success " + result); }
    public void error(String code, String message, Object details) { got.add("error " + code); }
    public void notImplemented() { got.add("notImplemented"); }
  }

  @Test
  public void manifestAndResourcesStartTheApp() {
    assertTrue(RuntimeEnvironment.getApplication() instanceof BudgetApplication);
    assertTrue(RuntimeEnvironment.getApplication().getString(R.string.rustore_project_id).length() > 0);
    assertNotNull(RuntimeEnvironment.getApplication().getDrawable(R.drawable.ic_payment_reminder));
  }

  @Test
  public void eachChannelReachesItsHandler() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // After setup, the activity and PushMigrator hold the same channel object; the destroy test
    // checks that the static side is cleared to null.
    assertEquals(activity.walletChannel, PushMigrator.sharedAccessChannel);
    Reply reply = new Reply();
    activity.messenger.send("family_budget/shared_access", new MethodCall("takeInvite", null), reply);
    activity.messenger.send("family_budget/payment_reminders", new MethodCall("takeLaunchPlan", null), reply);
    activity.messenger.send("family_budget/voice", new MethodCall("cancel", null), reply);
    // An unknown method on a registered channel and any call on an unregistered channel both
    // answer notImplemented.
    activity.messenger.send("family_budget/voice", new MethodCall("noSuchMethod", null), reply);
    activity.messenger.send("family_budget/none", new MethodCall("takeInvite", null), reply);
    // The five replies are already in the list right after the sends, with no looper idling, so
    // they arrive before send returns and in call order.
    assertEquals(List.of("success null", "success null", "success null", "notImplemented", "notImplemented"), reply.got);
  }

  @Test
  public void destroyDetachesTheChannels() {
    // Runs the full lifecycle through destroy before the channels are used.
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy().get();
    assertEquals(null, PushMigrator.sharedAccessChannel);
    Reply reply = new Reply();
    // After destroy, the voice channel has no handler, so even a known method answers
    // notImplemented.
    activity.messenger.send("family_budget/voice", new MethodCall("cancel", null), reply);
    assertEquals(List.of("notImplemented"), reply.got);
  }
}

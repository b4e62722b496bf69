/*
 * Robolectric tests of MainActivity's family_budget/shared_access channel. They cover identity
 * storage across restarts and after its keystore entry is deleted, one-time taking of the launch
 * invite and wallet, forwarding of links and wallet taps to Dart while the app runs, the
 * secure-window flag, the sensitive clipboard and the share chooser. send returns the raw Reply,
 * while call fails the test on any error and returns the value. The keystore provider is installed
 * before each test.
 */
package ru.obvovex.family_budget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.view.WindowManager;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import keystore.AndroidKeyStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SharedAccessChannelTest {
  /** A reply: the value, or the error code, or "notImplemented". */
  static final class Reply implements MethodChannel.Result {
    /**
     * value and error are kept apart, and notImplemented is recorded as an error, so call()
     * rejects it too.
     */
    Object value;
    String error;

    @Override public void success(Object result) { value = result; }
    @Override public void error(String code, String message, Object details) { error = code; }
    @Override public void notImplemented() { error = "notImplemented"; }
  }

  @Before
  public void deviceKeyStore() {
    AndroidKeyStoreProvider.install();
  }

  /**
   * The reply is read as soon as send returns, with no looper idling, so these tests rely on the
   * handler answering within send.
   */
  private static Reply send(MainActivity activity, String method, Object arguments) {
    Reply reply = new Reply();
    activity.messenger.send("family_budget/shared_access", new MethodCall(method, arguments), reply);
    return reply;
  }

  private static Object call(MainActivity activity, String method, Object arguments) {
    Reply reply = send(activity, method, arguments);
    assertNull(reply.error);
    return reply.value;
  }

  /**
   * A null intent gives a plain start with no invite or wallet.
   */
  private static MainActivity launch(Intent intent) {
    return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
  }

  @Test
  public void identityIsReadBackAfterRestart() {
    ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
    assertNull(call(first.get(), "readIdentity", null));
    call(first.get(), "writeIdentity", "{\"id\":\"me\"}");
    // The identity survives destroy and a fresh launch, so it is not held only in the activity.
    first.pause().stop().destroy();
    assertEquals("{\"id\":\"me\"}", call(launch(null), "readIdentity", null));
  }

  @Test
  public void eraseAndResetForgetTheIdentity() throws Exception {
    MainActivity activity = launch(null);
    call(activity, "writeIdentity", "one");
    call(activity, "eraseSharedAccess", null);
    assertNull(call(activity, "readIdentity", null));

    call(activity, "writeIdentity", "two");
    KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
    keyStore.load(null);
    // Deleting this keystore entry makes the stored identity unreadable. readIdentity then answers
    // with the "shared_access" error code until resetUnavailableIdentity clears it, after which it
    // reads as null.
    keyStore.deleteEntry("family_budget_shared_identity_v1");
    assertEquals("shared_access", send(activity, "readIdentity", null).error);
    call(activity, "resetUnavailableIdentity", null);
    assertNull(call(activity, "readIdentity", null));
  }

  @Test
  public void launchInviteAndWalletAreTakenOnce() {
    // The invite token comes from the URI path ("tok") and the wallet from the extra; each can be
    // taken once, and later takes return null.
    MainActivity activity = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("obvovex://invite/tok"))
        .putExtra("shared_wallet_id", "w1"));
    assertEquals("tok", call(activity, "takeInvite", null));
    assertNull(call(activity, "takeInvite", null));
    assertEquals("w1", call(activity, "takeSharedWallet", null));
    assertNull(call(activity, "takeSharedWallet", null));
  }

  @Test
  public void linksAndWalletTapsWhileRunningGoToDart() {
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    List<String> toDart = new ArrayList<>();
    // Replaces the messenger's Dart side so the calls the app sends to Dart are captured as text.
    controller.get().messenger.dart = (channel, call, result) -> toDart.add(channel + " " + call.method + " " + call.arguments);
    // While the activity runs, a new intent is pushed to Dart at once rather than stored. An https
    // link yields the token "abc", and afterwards both take methods return null.
    controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://links.example/invite/abc")));
    controller.newIntent(new Intent().putExtra("shared_wallet_id", "w2"));
    assertEquals(List.of("family_budget/shared_access invite abc",
        "family_budget/shared_access openSharedWallet w2"), toDart);
    assertNull(call(controller.get(), "takeInvite", null));
    assertNull(call(controller.get(), "takeSharedWallet", null));
  }

  @Test
  public void recoveryScreenAndCodeStayPrivate() {
    MainActivity activity = launch(null);
    call(activity, "protectRecoveryScreen", true);
    // FLAG_SECURE is set by true and cleared by false.
    assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
    call(activity, "protectRecoveryScreen", false);
    assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);

    call(activity, "copyRecoveryCode", "alpha beta");
    // debugRecoveryPrivacy answers only in the test build, so the clipboard is read here.
    assertEquals("notImplemented", send(activity, "debugRecoveryPrivacy", null).error);
    ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
    assertEquals("alpha beta", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    // The clip is marked sensitive through the description's extras.
    assertTrue(clipboard.getPrimaryClipDescription().getExtras().getBoolean(ClipDescription.EXTRA_IS_SENSITIVE));

    call(activity, "shareText", "join me");
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    // shareText starts a chooser that wraps the share intent in EXTRA_INTENT, with the text in
    // EXTRA_TEXT.
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals("join me", share.getStringExtra(Intent.EXTRA_TEXT));
  }
}

/*
 * Flutter host activity that opens three method channels to Dart (shared access, payment reminders
 * and voice) and forwards Android callbacks into them. A notification permission request keeps its
 * Dart result in permissionCallback until onRequestPermissionsResult answers it under code 9001,
 * and the voice recorder's pending result is answered under code 9003. Pause, stop and destroy
 * cancel recording, and so does losing window focus while a recording is active or starting.
 * Destroy also detaches the shared-access channel from PushMigrator if it still points at this
 * activity's channel.
 */
package ru.obvovex.family_budget;

import app.identity.SharedIdentityUtils;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import app.audio.MethodCallRouter;
import app.audio.PaymentReminders;
import app.audio.PushMigrator;
import app.audio.VoiceRecorder;

import base.BaseActivity;

import io.flutter.plugin.common.MethodChannel;
import bridge.Messenger;

import io.flutter.plugin.common.MethodChannel;

public final class MainActivity extends BaseActivity {
  public static final int NO_REQUEST = 0;
  /**
   * Dart result waiting for the notification permission answer; non-null means a code 9001 request
   * is in flight, and it is cleared once answered.
   */
  public MethodChannel.Result permissionCallback;
  public MethodChannel planChannel;
  /**
   * Set in configureChannels and null until then, which is why each lifecycle callback checks it
   * first.
   */
  public VoiceRecorder voiceSession;
  public MethodChannel walletChannel;

  /** Creates the three channels on the engine's messenger; the shared-access one also carries push events. */
  @Override
  public final void configureChannels(Messenger messenger) {
    walletChannel = new MethodChannel(messenger, "family_budget/shared_access");
    walletChannel.setMethodCallHandler(new MethodCallRouter(this, 0));
    planChannel = new MethodChannel(messenger, "family_budget/payment_reminders");
    planChannel.setMethodCallHandler(new MethodCallRouter(this, 1));
    voiceSession = new VoiceRecorder(this, new MethodChannel(messenger, "family_budget/voice"));
    // Published globally so push handling can reach Dart; onDestroy clears it only while it is
    // still this activity's channel.
    PushMigrator.sharedAccessChannel = walletChannel;
  }

  public final void requestNotificationPermission(MethodChannel.Result methodResult, boolean z) {
    // Below API 33 there is no runtime notification permission, and if it is already granted no
    // dialog is needed; either way the answer comes straight from
    // PaymentReminders.canPostNotifications.
    if (Build.VERSION.SDK_INT < 33 || checkSelfPermission("android.permission.POST_NOTIFICATIONS") == 0) {
      methodResult.success(PaymentReminders.canPostNotifications(this));
    } else if (this.permissionCallback != null) {
      methodResult.error("busy", "Permission request already active", null);
    } else {
      // With z set, the dialog is offered only once while the shared_push flag persists; later
      // calls answer false without asking.
      if (z) {
        SharedPreferences sharedPreferences = getSharedPreferences("shared_push", 0);
        if (sharedPreferences.getBoolean("permissionOffered", false)) {
          methodResult.success(Boolean.FALSE);
          return;
        } else {
          sharedPreferences.edit().putBoolean("permissionOffered", true).apply();
        }
      }
      // Stored before the request so onRequestPermissionsResult can answer it.
      this.permissionCallback = methodResult;
      requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 9001);
    }
  }

  @Override
  public final void onDestroy() {
    VoiceRecorder voiceRecorder = this.voiceSession;
    if (voiceRecorder != null) {
      // A pending voice result is answered false so the Dart caller does not wait forever; the
      // channel handler is then removed.
      voiceRecorder.cancelRecording(true);
      MethodChannel.Result methodResult = voiceRecorder.pendingResult;
      if (methodResult != null) {
        methodResult.success(Boolean.FALSE);
      }
      voiceRecorder.pendingResult = null;
      voiceRecorder.channel.setMethodCallHandler(null);
    }
    // Identity check, so a newer activity that has already replaced the global channel keeps it.
    if (PushMigrator.sharedAccessChannel == this.walletChannel) {
      PushMigrator.sharedAccessChannel = null;
    }
    super.onDestroy();
  }

  @Override
  public final void onNewIntent(Intent intent) {
    intent.getClass();
    super.onNewIntent(intent);
    setIntent(intent);
    // Each recognised payload is forwarded on its channel and then removed from the intent so it
    // is not handled again. If the channel is not yet set, the payload is dropped but still
    // removed.
    String stringExtra = intent.getStringExtra("shared_wallet_id");
    if (stringExtra != null) {
      MethodChannel firebaseClient = this.walletChannel;
      if (firebaseClient != null) {
        firebaseClient.invokeMethod("openSharedWallet", stringExtra, null);
      }
      intent.removeExtra("shared_wallet_id");
    }
    String parseInviteToken = SharedIdentityUtils.parseInviteToken(intent);
    if (parseInviteToken != null) {
      MethodChannel firebaseClient2 = this.walletChannel;
      if (firebaseClient2 != null) {
        firebaseClient2.invokeMethod("invite", parseInviteToken, null);
      }
      // Clearing the data URI consumes the invite link.
      intent.setData(null);
    }
    String stringExtra2 = intent.getStringExtra("paymentReminderPlanId");
    if (stringExtra2 != null) {
      MethodChannel firebaseClient3 = this.planChannel;
      if (firebaseClient3 != null) {
        firebaseClient3.invokeMethod("openPlan", stringExtra2, null);
      }
      intent.removeExtra("paymentReminderPlanId");
    }
  }

  @Override
  public final void onPause() {
    VoiceRecorder voiceRecorder = this.voiceSession;
    if (voiceRecorder != null) {
      voiceRecorder.cancelRecording(true);
      // Tells Dart that the recording was cut off.
      voiceRecorder.channel.invokeMethod("interrupted", null, null);
    }
    super.onPause();
  }

  @Override
  public final void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
    strArr.getClass();
    iArr.getClass();
    super.onRequestPermissionsResult(i, strArr, iArr);
    // The answer is recomputed through canPostNotifications rather than read from iArr.
    if (i == 9001) {
      MethodChannel.Result methodResult = this.permissionCallback;
      if (methodResult != null) {
        methodResult.success(PaymentReminders.canPostNotifications(this));
      }
      this.permissionCallback = null;
    }
    // Answers the recorder's pending microphone request with the current RECORD_AUDIO grant state.
    if (i == 9003) {
      VoiceRecorder voiceRecorder = this.voiceSession;
      if (voiceRecorder != null) {
        MethodChannel.Result methodResult2 = voiceRecorder.pendingResult;
        if (methodResult2 != null) {
          methodResult2.success(Boolean.valueOf(voiceRecorder.activity.checkSelfPermission("android.permission.RECORD_AUDIO") == 0));
        }
        voiceRecorder.pendingResult = null;
      }
    }
  }

  @Override
  public final void onStop() {
    VoiceRecorder voiceRecorder = this.voiceSession;
    if (voiceRecorder != null) {
      voiceRecorder.cancelRecording(true);
      voiceRecorder.channel.invokeMethod("interrupted", null, null);
    }
    super.onStop();
  }

  @Override
  public final void onWindowFocusChanged(boolean z) {
    super.onWindowFocusChanged(z);
    if (!z) {
      VoiceRecorder voiceRecorder = this.voiceSession;
      // Acts only while a recording runs or a start is pending, whereas onPause and onStop always
      // cancel.
      if (voiceRecorder != null && (voiceRecorder.active || voiceRecorder.startResult != null)) {
        voiceRecorder.cancelRecording(true);
        voiceRecorder.channel.invokeMethod("interrupted", null, null);
      }
    }
  }
}

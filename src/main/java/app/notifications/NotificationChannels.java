/*
 * Static helpers that build Android notification channels with fixed ids and Russian titles,
 * create notification builders bound to a channel id, look up the shared wallets channel, and
 * format dates. The channel factories return bare channels; the description and lockscreen helpers
 * each mutate a channel passed in, so callers combine them before registering it with the
 * notification manager.
 */
package app.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

public abstract class NotificationChannels {

  /**
   * ISO_LOCAL_DATE keeps only year, month and day in yyyy-MM-dd form and discards the time of day.
   */
  public static String formatIsoDate(LocalDateTime t) {
    return t.format(DateTimeFormatter.ISO_LOCAL_DATE);
  }

  /**
   * The channel-id constructor of Notification.Builder requires Android API 26 or later.
   */
  public static Notification.Builder createNotificationBuilder(Context ctx, String ch) {
    return new Notification.Builder(ctx, ch);
  }

  /**
   * The id is what the system keys the channel on; a different id creates a separate channel on
   * devices that already registered this one.
   */
  public static NotificationChannel createPiggyBankChannel() {
    return new NotificationChannel("piggy_bank_month_end", "Копилка", NotificationManager.IMPORTANCE_DEFAULT);
  }

  public static void doNothing() {
  }

  /**
   * VISIBILITY_PRIVATE shows the notification on a secure lockscreen but hides its content.
   */
  public static void hideFromLockscreen(NotificationChannel ch) {
    ch.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
  }

  public static void setMonthEndDescription(NotificationChannel ch) {
    ch.setDescription("Распределение копилки на хотелки в конце месяца");
  }

  public static void setPaymentDueDescription(NotificationChannel ch) {
    ch.setDescription("Одно напоминание в день срока расхода");
  }

  public static void setSharedWalletsDescription(NotificationChannel ch) {
    ch.setDescription("Деньги, планы, хотелки и участники общих кошельков");
  }

  /**
   * Only the name comes from the caller; the id stays fixed, so every call describes the same
   * channel.
   */
  public static NotificationChannel createDefaultChannel(String name) {
    return new NotificationChannel("ru.mail.vkpns.default_notification_channel", name, NotificationManager.IMPORTANCE_DEFAULT);
  }

  public static NotificationChannel createPaymentsDueChannel() {
    return new NotificationChannel("payments_due", "Сроки оплаты расходов", NotificationManager.IMPORTANCE_DEFAULT);
  }

  public static NotificationChannel createSharedWalletsChannel() {
    return new NotificationChannel("shared_wallets", "Общие кошельки", NotificationManager.IMPORTANCE_DEFAULT);
  }

  /**
   * The notification manager returns null when no channel with this id has been registered.
   */
  public static NotificationChannel findSharedWalletsChannel(NotificationManager nm) {
    return nm.getNotificationChannel("shared_wallets");
  }

  /**
   * Fixing the offset at UTC makes the same instant give the same wall time on any device.
   */
  public static OffsetDateTime toUtcDateTime(Instant i) {
    return i.atOffset(ZoneOffset.UTC);
  }
}

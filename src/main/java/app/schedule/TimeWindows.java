package app.schedule;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.TimeZone;

import app.audio.MonthEndWindow;
import app.notifications.NotificationChannels;

/** Reminder time windows computed in the user's zone. */
public final class TimeWindows {
    private TimeWindows() {}

    /**
     * The piggy-bank window of the month holding now: the month (yyyy-MM), its last day, that day at
     * hour:minute, and the start of the next month, when the window is recomputed.
     */
    public static MonthEndWindow monthEnd(long now, TimeZone zone, int hour, int minute) {
        ZoneId zoneId = zone.toZoneId();
        LocalDateTime at = Instant.ofEpochMilli(now).atZone(zoneId).toLocalDate()
                .with(TemporalAdjusters.lastDayOfMonth()).atTime(hour, minute);
        String day = NotificationChannels.formatIsoDate(at);
        return new MonthEndWindow(day.substring(0, 7), day,
                at.atZone(zoneId).toInstant().toEpochMilli(),
                at.toLocalDate().plusDays(1).atStartOfDay(zoneId).toInstant().toEpochMilli());
    }
}

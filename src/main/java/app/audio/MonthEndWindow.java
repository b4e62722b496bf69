package app.audio;

/**
 * Month-end reminder of a piggy bank: the month it belongs to, its due day (`yyyy-MM-dd`), the instant the reminder
 * fires and the instant at which the reminders have to be recomputed.
 */
public final class MonthEndWindow {
	public final String month;
	public final String day;
	public final long startMillis;
	public final long nextAt;

	public MonthEndWindow(String month, String day, long startMillis, long nextAt) {
		this.month = month;
		this.day = day;
		this.startMillis = startMillis;
		this.nextAt = nextAt;
	}

	@Override
	public final boolean equals(Object o) {
		if (this != o) {
			if (o instanceof MonthEndWindow) {
				MonthEndWindow other = (MonthEndWindow) o;
				if (month.equals(other.month) && day.equals(other.day) && startMillis == other.startMillis && nextAt == other.nextAt) {
					return true;
				}
			}
			return false;
		}
		return true;
	}

	@Override
	public final int hashCode() {
		int h1 = month.hashCode() * 31;
		int h2 = (day.hashCode() + h1) * 31;
		int h3 = (Long.hashCode(startMillis) + h2) * 31;
		return Long.hashCode(nextAt) + h3;
	}

	@Override
	public final String toString() {
		return "MonthEndWindow(month=" + month + ", day=" + day + ", startMillis=" + startMillis + ", nextAt=" + nextAt + ")";
	}
}

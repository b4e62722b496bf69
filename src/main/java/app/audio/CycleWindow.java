package app.audio;

/**
 * Current 30-day subscription cycle: its payment day (`yyyy-MM-dd`), the instant the reminder fires on that day and
 * the same time 30 days later.
 */
public final class CycleWindow {
	public final String day;
	public final long startMillis;
	public final long nextAt;

	public CycleWindow(String day, long startMillis, long nextAt) {
		this.day = day;
		this.startMillis = startMillis;
		this.nextAt = nextAt;
	}

	@Override
	public final boolean equals(Object o) {
		if (this != o) {
			if (o instanceof CycleWindow) {
				CycleWindow other = (CycleWindow) o;
				if (day.equals(other.day) && startMillis == other.startMillis && nextAt == other.nextAt) {
					return true;
				}
			}
			return false;
		}
		return true;
	}

	@Override
	public final int hashCode() {
		int h1 = day.hashCode() * 31;
		int h2 = (Long.hashCode(startMillis) + h1) * 31;
		return Long.hashCode(nextAt) + h2;
	}

	@Override
	public final String toString() {
		return "CycleWindow(day=" + day + ", startMillis=" + startMillis + ", nextAt=" + nextAt + ")";
	}
}

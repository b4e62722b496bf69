package time;

/** Encoded durations as SwitchTask decodes them: (millis shl 1) + 1 for the two infinite spans. */
public final class TimeSpan {
    public static final long POSITIVE_INFINITE = Long.MAX_VALUE;
    public static final long NEGATIVE_INFINITE = -9223372036854775805L;

    private TimeSpan() {
    }
}

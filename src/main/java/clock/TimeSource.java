package clock;

/** The SDK's clock. */
public class TimeSource {
    public long nowSeconds() {
        return System.currentTimeMillis() / 1000L;
    }
}

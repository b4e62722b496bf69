package clock;

/** The SDK's clock: the type the SDK hands over (TokenChecker reads the system clock itself). */
public class TimeSource {
}

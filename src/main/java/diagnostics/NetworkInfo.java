package diagnostics;

/** Network state as the SDK sees it. */
public interface NetworkInfo {
}

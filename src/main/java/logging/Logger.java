package logging;

import repository.EventLogger;

/** The SDK's logger: tagged children, info and error lines, and event listeners. */
public interface Logger {
    Logger withTag(String tag);

    void info(String message);

    void error(Throwable error, String message);

    void addListener(EventLogger listener);
}

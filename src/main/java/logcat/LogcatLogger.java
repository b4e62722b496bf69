/*
 * Logger that writes to android.util.Log under its tag; withTag makes a child whose tag adds the
 * child tag after a colon and which shares its parent's listener list.
 */
package logcat;

import android.util.Log;

import logging.Logger;

import repository.EventLogger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Logger writing to logcat under its tag; tagged children share the listeners. */
public final class LogcatLogger implements Logger {
    public final String tag;
    public final List<EventLogger> listeners;

    public LogcatLogger(String tag, int flags) {
        // Each root logger starts its own copy-on-write list, so adding a listener while another
        // thread iterates does not throw.
        this(tag, new CopyOnWriteArrayList<>());
    }

    private LogcatLogger(String tag, List<EventLogger> listeners) {
        this.tag = tag;
        this.listeners = listeners;
    }

    @Override
    public Logger withTag(String childTag) {
        // Tag "Sdk" with child "Net" gives "Sdk:Net"; passing the same list means a listener added
        // through any logger of the family is shared by all.
        return new LogcatLogger(tag + ":" + childTag, listeners);
    }

    @Override
    public void info(String message) {
        Log.i(tag, message);
    }

    @Override
    public void error(Throwable error, String message) {
        // Log.e appends the throwable's stack trace to the message.
        Log.e(tag, message, error);
    }

    @Override
    public void addListener(EventLogger listener) {
        listeners.add(listener);
    }
}

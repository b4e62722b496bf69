/*
 * Per-session stop flag, volatile so a write on one thread is seen on others.
 */
package app.audio;

public final class RecordState {

    public volatile boolean stopped;
}

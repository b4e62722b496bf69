package tasks;

import app.audio.PushMigrator;

/**
 * Posted to the main thread when a push token is stored; kind 1 tells the Dart side over the
 * shared-access channel, which then re-reads pushTokens.
 */
public final class RefreshTask implements Runnable {
    public RefreshTask(int kind) {
    }

    @Override
    public void run() {
        if (PushMigrator.sharedAccessChannel != null) {
            PushMigrator.sharedAccessChannel.invokeMethod("pushTokensChanged", null, null);
        }
    }
}

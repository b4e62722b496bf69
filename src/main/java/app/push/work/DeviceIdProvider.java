/*
 * Builds one DeviceIdStore per process and returns it on every call. The store is backed by a file
 * named device_id.txt, a device id source and a retry policy. A volatile field with a second check
 * inside the lock means concurrent first callers build only one instance. Later calls return the
 * cached store and ignore their context and logger.
 */
package app.push.work;

import android.content.Context;

import app.info.Logger2;

import notifications.RetryPolicy;

import source.DeviceIdSource;

import store.StoreAdapter;

import storage.FileStorage;

public final class DeviceIdProvider {

    public static final DeviceIdProvider INSTANCE = new DeviceIdProvider();

    public static volatile DeviceIdStore cachedProvider;

    public final DeviceIdStore get(Context context, Logger2 logger) {
        logger.getClass();
        DeviceIdStore provider = cachedProvider;
        if (provider == null) {
            synchronized (this) {
                // Re-read under the lock, because another thread may have built the store while
                // this one waited.
                provider = cachedProvider;
                if (provider == null) {
                    StoreAdapter addSource = new StoreAdapter(
                            13,
                            new FileStorage(context, "device_id.txt")
                    );
                    DeviceIdSource listener = new DeviceIdSource(context, false);
                    RetryPolicy retryPolicy = new RetryPolicy(12);
                    provider = new DeviceIdStore(addSource, listener, retryPolicy, logger);
                    cachedProvider = provider;
                }
                provider = cachedProvider;
            }
        }
        if (provider == null) {
            throw new IllegalStateException("DeviceIdProvider was not initialized!");
        } else {
            return provider;
        }
    }
}

/*
 * Process-wide holder of the message DAO: Companion.getInstance makes the single SdkDatabase and
 * returns that same one on every later call.
 */
package db;

import android.content.Context;

import dao.MessageDao;

import kotlin.Lazy;
import kotlin.LazyKt;

/** The SDK's message database, one per process; its DAO is made on first use. */
public final class SdkDatabase {
    public static final Companion Companion = new Companion();

    private static volatile SdkDatabase instance;

    public final Lazy<MessageDao> dao;

    private SdkDatabase() {
        // Kotlin's default lazy is synchronized, so only one MessageDao is made, at the first
        // getValue.
        this.dao = LazyKt.lazy(MessageDao::new);
    }

    public static final class Companion {
        public SdkDatabase getInstance(Context context) {
            // The class lock makes concurrent first calls agree on one instance.
            synchronized (SdkDatabase.class) {
                if (instance == null) {
                    instance = new SdkDatabase();
                }
                return instance;
            }
        }
    }
}

package dao;

import db.SdkDatabase;

/** Access to the stored messages of the SDK database. */
public final class MessageDao {
    public final SdkDatabase database;

    public MessageDao(SdkDatabase database) {
        this.database = database;
    }
}

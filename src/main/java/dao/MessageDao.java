package dao;

/** Access to the stored messages of the SDK database. */
public final class MessageDao {
}

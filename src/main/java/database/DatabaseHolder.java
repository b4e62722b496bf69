package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import kotlin.Lazy;
import kotlin.LazyKt;

/** The metrics events database; the database opens on first use. */
public final class DatabaseHolder extends SQLiteOpenHelper {
    public final Lazy<SQLiteDatabase> database = LazyKt.lazy(this::getWritableDatabase);

    public DatabaseHolder(Context context) {
        super(context, "metrics_events.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE metrics_event_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT NOT NULL, metrics_event BLOB NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only schema so far.
    }
}

/*
 * Task-queue handler that sends stored metrics: for each QueuedTask it reads every event row from
 * the target repository's database and posts them as one JSON array through the repository's
 * sender. It then deletes the rows it sent. A failed send becomes an IllegalStateException, which
 * stops TaskQueue.drain and reaches QueueExecutor's onError. The task's onDone runs in either
 * case.
 */
package callbacks;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import database.DatabaseHolder;
import dispatch.QueuedTask;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import metrics.MetricsRepository;
import metrics.MetricsStore;

/**
 * Handles a queued task; kind 7 sends the repository's stored events, deletes the sent rows and
 * then runs the task's completion.
 */
public final class SwitchCallback implements Function1<QueuedTask, Unit> {
    private final Object target;

    public SwitchCallback(int kind, Object target) {
        this.target = target;
    }

    @Override
    public Unit invoke(QueuedTask task) {
        try {
            sendStored((MetricsRepository) target);
        } catch (IOException e) {
            // Unchecked so the failure can leave invoke, which cannot throw IOException; the
            // finally block runs before it propagates.
            throw new IllegalStateException("Sending metrics events failed", e);
        } finally {
            // onDone may be null; when set it runs after success and failure alike.
            if (task.onDone != null) {
                task.onDone.invoke();
            }
        }
        return Unit.INSTANCE;
    }

    private static void sendStored(MetricsRepository repository) throws IOException {
        // The database sits two store layers down: the repository's store delegates to the
        // module's store, whose delegate is the DatabaseHolder.
        MetricsStore store = (MetricsStore) repository.store.delegate;
        SQLiteDatabase db = ((DatabaseHolder) store.delegate).database.getValue();
        StringBuilder events = new StringBuilder("[");
        // -1 marks that no row was read; AUTOINCREMENT ids are positive, so it never clashes with
        // a real id.
        long lastId = -1L;
        try (Cursor cursor = db.query("metrics_event_table", new String[]{"_id", "metrics_event"}, null, null, null, null, "_id")) {
            while (cursor.moveToNext()) {
                // Puts a comma before every row except the first.
                if (lastId != -1L) {
                    events.append(',');
                }
                lastId = cursor.getLong(0);
                // Each blob is one JSON event: ids 3 and 5 holding {"a":1} and {"b":2} give
                // [{"a":1},{"b":2}] and lastId 5.
                events.append(new String(cursor.getBlob(1), StandardCharsets.UTF_8));
            }
        }
        // With an empty table nothing is sent and nothing is deleted.
        if (lastId != -1L) {
            repository.sender.send(events.append(']').toString());
            // Runs only after send returns, so a failed send keeps the rows; deleting up to lastId
            // spares rows inserted after the query, which get higher ids.
            db.delete("metrics_event_table", "_id <= ?", new String[]{String.valueOf(lastId)});
        }
    }
}

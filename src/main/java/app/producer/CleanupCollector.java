package app.producer;

import app.binding.Binding;

import java.util.ArrayList;
import java.util.List;

/**
 * Applies each migration that wants the value to it, in order, and collects the cleanup of each
 * one applied.
 */
public final class CleanupCollector {
    /** A change of a stored value, with the cleanup that follows it. */
    public interface Migration {
        boolean shouldMigrate(Object data);

        Object migrate(Object data);

        void cleanUp();
    }

    public final List<?> migrations;
    public final ArrayList<Binding> cleanups;

    public CleanupCollector(List<?> migrations, ArrayList<Binding> cleanups, Object continuation, int label) {
        this.migrations = migrations;
        this.cleanups = cleanups;
    }

    public Object apply(Object data) {
        for (Object item : migrations) {
            Migration migration = (Migration) item;
            if (migration.shouldMigrate(data)) {
                cleanups.add(migration::cleanUp);
                data = migration.migrate(data);
            }
        }
        return data;
    }
}

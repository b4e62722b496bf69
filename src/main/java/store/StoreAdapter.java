package store;

import java.io.IOException;

import storage.FileStorage;

/** Adapts a store by kind; kind 13 is the file-backed device-id source over a FileStorage. */
public final class StoreAdapter {
    public final Object target;

    public StoreAdapter(int kind, Object target) {
        this.target = target;
    }

    public String read() {
        return ((FileStorage) target).read();
    }

    public void write(String value) throws IOException {
        ((FileStorage) target).write(value);
    }
}

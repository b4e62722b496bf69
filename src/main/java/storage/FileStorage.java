package storage;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A small text file in the app's files directory. */
public final class FileStorage {
    public final File file;

    public FileStorage(Context context, String fileName) {
        this.file = new File(context.getFilesDir(), fileName);
    }

    /** The file's text, or null when it is missing or unreadable. */
    public String read() {
        try {
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
        } catch (IOException e) {
            return null;
        }
    }

    public void write(String text) throws IOException {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}

/*
 * Persists one config entry per key as a Java-serialized file in a directory and reads it back
 * into a ConfigData. If a stored file turns out unusable, it wipes the whole directory. fileFor
 * maps a key to its file name, and both read and write go through it. All three methods
 * synchronize on the instance, so reads, writes and the wipe never interleave.
 */
package com.vk.push.core.remote.config.omicron.storage;

import android.util.AtomicFile;
import android.util.Base64;

import app.info.Logger2;

import builders.DataBuilder;
import remoteconfig.ConfigData;
import remoteconfig.ConfigKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class ConfigStorage {

    public final File directory;

    public final Logger2 logger;

    public ConfigStorage(File file, Logger2 configLogger) {
        this.directory = file;
        this.logger = configLogger;
    }

    /**
     * Returns null when the key has no file; otherwise rebuilds a ConfigData from the stored
     * entry, passing every pair through putValue.
     */
    public final synchronized ConfigData read(ConfigKey configKey) {
        File file = fileFor(configKey);
        if (!file.exists()) {
            return null;
        }
        Throwable error;
        try (ObjectInputStream objectInputStream = new ObjectInputStream(new FileInputStream(file))) {
            SerializationDataStorage$Entry serializationDataStorage$Entry = (SerializationDataStorage$Entry) objectInputStream.readObject();
            DataBuilder dataBuilder = new DataBuilder(2);
            dataBuilder.version = serializationDataStorage$Entry.version;
            dataBuilder.condition = serializationDataStorage$Entry.condition;
            dataBuilder.segments = serializationDataStorage$Entry.segments;
            for (Map.Entry<String, Object> pair : serializationDataStorage$Entry.pairs.entrySet()) {
                String key = pair.getKey();
                dataBuilder.putValue(pair.getValue(), key);
            }
            return new ConfigData(dataBuilder);
        } catch (ClassCastException | OutOfMemoryError | IllegalArgumentException e) {
            error = e;
        } catch (Exception e) {
            this.logger.error(e, "Data is not cleared");
            return null;
        }
        // Stored data can't be read back: remove every stored entry
        synchronized (this) {
            // Deletes every file in the directory, not only this key's, and ignores failed
            // deletes; listFiles returns null when the directory is missing or unreadable.
            File[] files = this.directory.listFiles();
            if (files != null) {
                for (File storedFile : files) {
                    if (storedFile != null) {
                        storedFile.delete();
                    }
                }
            }
        }
        this.logger.error(error, "Data is cleared");
        return null;
    }

    public final synchronized File fileFor(ConfigKey configKey) {
        byte[] bytes;
        StringBuilder sb = new StringBuilder();
        sb.append(configKey.namespace);
        sb.append(configKey.name);
        bytes = sb.toString().getBytes(StandardCharsets.UTF_8);
        // The name is the Base64 of namespace immediately followed by name in UTF-8, without
        // padding or line breaks; for example namespace a and name b encode "ab" as YWI.
        return new File(this.directory, Base64.encodeToString(bytes, Base64.NO_PADDING | Base64.NO_WRAP));
    }

    public final synchronized void write(ConfigKey configKey, ConfigData configData) {
        SerializationDataStorage$Entry serializationDataStorage$Entry = new SerializationDataStorage$Entry(configData);
        File file = fileFor(configKey);
        // AtomicFile writes to a separate file and replaces the old one only on finishWrite, so a
        // failed write leaves the previous entry readable.
        AtomicFile atomicFile = new AtomicFile(file);
        FileOutputStream fileOutputStream = null;
        try {
            // If the write cannot start, the method returns silently and nothing is stored.
            fileOutputStream = atomicFile.startWrite();
        } catch (IOException unused) {
        }
        if (fileOutputStream != null) {
            try {
                ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
                try {
                    objectOutputStream.writeObject(serializationDataStorage$Entry);
                    atomicFile.finishWrite(fileOutputStream);
                    objectOutputStream.close();
                } catch (Throwable th) {
                    try {
                        objectOutputStream.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                    throw th;
                }
            } catch (IOException unused2) {
                // An IOException from serializing or finishing lands here, and failWrite discards
                // the partial file.
                atomicFile.failWrite(fileOutputStream);
            }
        }
    }
}

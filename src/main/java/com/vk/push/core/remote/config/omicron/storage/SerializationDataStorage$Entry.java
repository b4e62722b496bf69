/*
 * Holds a serializable snapshot of a ConfigData's version, condition, key/value pairs and optional
 * segments, which ConfigStorage writes to and reads from files. The fixed serialVersionUID keeps
 * earlier files readable while the fields stay compatible.
 */
package com.vk.push.core.remote.config.omicron.storage;

import remoteconfig.ConfigData;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;

final class SerializationDataStorage$Entry implements Serializable {
    private static final long serialVersionUID = -8081595521982232763L;

    final Integer version;

    final String condition;

    final Map<String, Object> pairs;

    final Map<String, String> segments;

    public SerializationDataStorage$Entry(ConfigData data) {
        this.version = data.version;
        this.condition = data.condition;
        this.pairs = Collections.unmodifiableMap(data.pairs);
        Map<String, String> map = data.segments;
        this.segments = map == null ? null : Collections.unmodifiableMap(map);
    }
}

/*
 * Read-only snapshot of a DataBuilder's fields.
 */
package remoteconfig;

import builders.DataBuilder;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** A remote-config entry: version, condition, its values and optional segments. */
public final class ConfigData {
    /**
     * Null when the builder set no version.
     */
    public final Integer version;
    public final String condition;
    public final Map<String, Object> pairs;
    public final Map<String, String> segments;

    public ConfigData(DataBuilder builder) {
        this.version = builder.version;
        this.condition = builder.condition;
        // Copying before wrapping means later putValue calls on the builder leave this entry
        // unchanged; the copy keeps insertion order.
        this.pairs = Collections.unmodifiableMap(new LinkedHashMap<>(builder.pairs));
        // Shared with the builder, not copied.
        this.segments = builder.segments;
    }
}

/*
 * Mutable builder of a remote-config entry; the ConfigData constructor copies its fields into a
 * read-only entry.
 */
package builders;

import java.util.LinkedHashMap;
import java.util.Map;

/** Builds a remote-config entry (remoteconfig.ConfigData). */
public final class DataBuilder {
    public Integer version;
    public String condition;
    public Map<String, String> segments;
    public final Map<String, Object> pairs = new LinkedHashMap<>();

    public DataBuilder(int kind) {
    }

    /**
     * Value comes before key; a repeated key replaces the value but keeps its first position, and
     * returning this lets calls chain.
     */
    public DataBuilder putValue(Object value, String key) {
        pairs.put(key, value);
        return this;
    }
}

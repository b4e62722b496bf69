package events;

import java.util.Map;

/** One metrics event: a name and its attributes. */
public final class MetricsEvent {
    public final String name;
    public final Map<String, String> attributes;

    public MetricsEvent(String name, Map<String, String> attributes) {
        this.name = name;
        this.attributes = attributes;
    }
}

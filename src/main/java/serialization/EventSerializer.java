package serialization;

import org.json.JSONException;
import org.json.JSONObject;

import events.MetricsEvent;

/** Writes a metrics event as JSON, the form in which it is stored and sent. */
public final class EventSerializer {
    private EventSerializer() {
    }

    public static String serialize(MetricsEvent event) {
        try {
            return new JSONObject().put("name", event.name).put("attributes", new JSONObject(event.attributes)).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}

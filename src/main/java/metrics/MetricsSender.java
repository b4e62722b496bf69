/*
 * Metrics HTTP sender: each send opens a new connection, POSTs the UTF-8 JSON body and turns any
 * non-2xx answer into an IOException, which SwitchCallback catches.
 */
package metrics;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Posts a JSON array of stored events to the metrics endpoint. */
public final class MetricsSender {
    private final URL endpoint;

    public MetricsSender(URL endpoint) {
        this.endpoint = endpoint;
    }

    /** Throws IOException unless the endpoint answers with a 2xx code. */
    public void send(String eventsJson) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) endpoint.openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            // Closing the stream completes the body before the response code is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(eventsJson.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // Integer division keeps the hundreds digit: 204 passes, 302 and 404 throw, and -1 (no
            // valid HTTP answer) gives 0 and throws.
            if (code / 100 != 2) {
                throw new IOException("Metrics endpoint answered " + code);
            }
        } finally {
            // Runs after success and failure alike.
            connection.disconnect();
        }
    }
}

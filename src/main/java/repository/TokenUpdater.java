package repository;

import values.StringValue;

/** Updates the push token at the endpoint. */
public final class TokenUpdater {
    public final StringValue endpoint;

    public TokenUpdater(StringValue endpoint) {
        this.endpoint = endpoint;
    }
}

package repository;

import values.StringValue;

/** Updates the push token at the endpoint. */
public final class TokenUpdater {
    public TokenUpdater(StringValue endpoint) {
    }
}

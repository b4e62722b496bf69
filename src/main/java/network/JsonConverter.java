package network;

import codec.JsonCodec;

/** Converts request and response bodies with a JsonCodec. */
public final class JsonConverter {
    public JsonConverter(JsonCodec codec) {
    }
}

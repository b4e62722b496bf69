package network;

import codec.JsonCodec;

/** Converts request and response bodies with a JsonCodec. */
public final class JsonConverter {
    public final JsonCodec codec;

    public JsonConverter(JsonCodec codec) {
        this.codec = codec;
    }
}

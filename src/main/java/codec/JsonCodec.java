package codec;

/** JSON codec of the SDK. */
public final class JsonCodec {
}

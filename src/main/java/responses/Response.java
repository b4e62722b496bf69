package responses;

/** A response of the metrics endpoint with its payload. */
public final class Response {
    public final int code;
    public final Object payload;

    public Response(int code, Object payload) {
        this.code = code;
        this.payload = payload;
    }
}

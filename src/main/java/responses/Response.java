package responses;

/** A response of the metrics endpoint with its payload. */
public final class Response {
    public final Object payload;

    public Response(int code, Object payload) {
        this.payload = payload;
    }
}

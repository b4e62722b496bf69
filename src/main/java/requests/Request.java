package requests;

/** A request to the metrics endpoint. */
public final class Request {
    public final String url;

    public Request(String url, String body) {
        this.url = url;
    }
}

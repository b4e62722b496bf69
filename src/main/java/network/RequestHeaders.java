package network;

/** Headers sent with each request: user agent, package name and content type. */
public final class RequestHeaders {
    public final String userAgent;
    public final String packageName;
    public final String contentType;

    public RequestHeaders(String userAgent, String packageName, String contentType) {
        this.userAgent = userAgent;
        this.packageName = packageName;
        this.contentType = contentType;
    }
}

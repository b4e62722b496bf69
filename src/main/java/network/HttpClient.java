package network;

import android.content.Context;
import diagnostics.NetworkInfo;
import logging.Logger;

/** HTTP client with fixed headers; holds what the SDK hands it. */
public final class HttpClient {
    public final RequestHeaders headers;

    public HttpClient(RequestHeaders headers, Context context, NetworkInfo networkInfo, Logger logger, int flags) {
        this.headers = headers;
    }
}

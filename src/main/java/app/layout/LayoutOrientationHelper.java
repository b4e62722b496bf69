package app.layout;

import app.base.QueryBase;
import app.identity.SharedIdentityUtils;
import app.remote.ApiClient;

/** The orientation helper made for a layout base; it keeps the base and the orientation it was made for. */
public final class LayoutOrientationHelper extends SharedIdentityUtils {
    public final QueryBase base;
    public final int orientation;

    public LayoutOrientationHelper(QueryBase base, int orientation) {
        super(base);
        this.base = base;
        this.orientation = orientation;
    }

    // A layout helper builds no client, so it has no client and no failure to handle.
    @Override
    public void onFailure(Throwable error) {
    }

    @Override
    public void onClient(ApiClient client) {
    }
}

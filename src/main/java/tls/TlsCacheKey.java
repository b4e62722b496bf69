package tls;

import android.content.Context;

/** Key of the trust-manager cache: one holder per application context, source and variant. */
public record TlsCacheKey(Context context, String source, int variant) {
}

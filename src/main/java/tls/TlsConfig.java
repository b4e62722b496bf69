/*
 * Collects the certificates that TLS connections should trust for one context, asset folder and
 * variant. collectCertificates parses each file in the asset folder as an X.509 certificate. When
 * variant is nonzero, it also adds the accepted issuers of the platform's default trust managers.
 * Its Set<X509Certificate> is the input type of TrustManagerHolder's constructor. CACHE is a
 * static concurrent map from TlsCacheKey to TrustManagerHolder, shared across threads.
 */
package tls;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import settings.Setting;

/**
 * Which certificates the SDK's connections trust: those in the asset folder {@code source}, and
 * for a nonzero {@code variant} also the platform's trusted ones.
 */
public final class TlsConfig {
    public static final Setting DEFAULT_SETTING = new Setting(0);
    public static final ConcurrentHashMap<TlsCacheKey, TrustManagerHolder> CACHE = new ConcurrentHashMap<>();

    public final Context context;
    public final String source;
    public final int variant;

    public TlsConfig(Context context, String source, int variant) {
        this.context = context;
        this.source = source;
        this.variant = variant;
    }

    public static Set<X509Certificate> collectCertificates(TlsConfig config) throws IOException, GeneralSecurityException {
        // LinkedHashSet drops duplicate certificates (equal encodings) and keeps first-seen order,
        // so asset certificates stay ahead of platform ones.
        Set<X509Certificate> certificates = new LinkedHashSet<>();
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        // A null listing is treated as an empty folder, which contributes no certificates.
        String[] names = config.context.getAssets().list(config.source);
        for (String name : names == null ? new String[0] : names) {
            // Only the first certificate in each file is read; a file that fails to parse aborts
            // the whole call with an exception.
            try (InputStream in = config.context.getAssets().open(config.source + "/" + name)) {
                certificates.add((X509Certificate) factory.generateCertificate(in));
            }
        }
        if (config.variant != 0) {
            TrustManagerFactory platform = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default trust store.
            platform.init((KeyStore) null);
            for (TrustManager manager : platform.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    certificates.addAll(Arrays.asList(((X509TrustManager) manager).getAcceptedIssuers()));
                }
            }
        }
        return certificates;
    }
}

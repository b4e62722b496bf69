/*
 * Builds an X509TrustManager that trusts only a given set of certificates. It loads an empty
 * keystore of the default type and adds each certificate to it. It then initialises a
 * default-algorithm TrustManagerFactory from that keystore and keeps the X509 manager the factory
 * returns.
 */
package tls;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Set;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import app.info.Logger2;

/** A trust manager that trusts exactly the given certificates. */
public final class TrustManagerHolder {
    public final X509TrustManager trustManager;

    public TrustManagerHolder(Set<X509Certificate> certificates, String source, Logger2 logger) throws IOException, GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with nulls creates an empty keystore; setCertificateEntry throws if this step is
        // skipped.
        keyStore.load(null, null);
        int index = 0;
        for (X509Certificate certificate : certificates) {
            // Aliases source-0, source-1 and so on stay unique; afterwards index equals the number
            // of certificates, which is logged.
            keyStore.setCertificateEntry(source + "-" + index++, certificate);
        }
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore);
        X509TrustManager found = null;
        // If there are several X509 managers, the last one is kept.
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                found = (X509TrustManager) manager;
            }
        }
        if (found == null) {
            throw new GeneralSecurityException("No X509TrustManager for " + source);
        }
        trustManager = found;
        logger.debug("Trusting " + index + " certificates from " + source);
    }
}

/*
 * Checks that SwitchTask gets its socket factory from a provider that offers only "TLS", and that
 * it fails with IOException once no provider offers TLS at all. The test changes the JVM-wide
 * provider list. It removes every provider serving SSLContext "TLS" or "TLSv1.3", then puts a
 * delegating provider backed by SunJSSE first. The finally block restores the saved list so later
 * tests see the original providers.
 */
package app.scheduling;

import static org.junit.Assert.*;

import app.info.NoOpLogger;
import java.io.IOException;
import java.security.*;
import java.util.Arrays;
import java.util.Set;
import javax.net.ssl.*;
import org.junit.Test;
import tls.TrustManagerHolder;

public class TlsFallbackTest {
    /** Serves only "TLS", through the platform's implementation, and remembers the trust managers it got. */
    static final class TlsOnly extends SSLContextSpi {
        /**
         * Static because SwitchTask creates its own instance through the provider, so the test can
         * only read the trust managers back from here; engineInit overwrites it on each init.
         */
        static TrustManager[] trusted;
        final SSLContext target;
        TlsOnly(SSLContext target) { this.target = target; }
        @Override protected void engineInit(KeyManager[] km, TrustManager[] tm, SecureRandom random) throws KeyManagementException {
            trusted = tm;
            target.init(km, tm, random);
        }
        @Override protected SSLSocketFactory engineGetSocketFactory() { return target.getSocketFactory(); }
        @Override protected SSLServerSocketFactory engineGetServerSocketFactory() { return target.getServerSocketFactory(); }
        @Override protected SSLEngine engineCreateSSLEngine() { return target.createSSLEngine(); }
        @Override protected SSLEngine engineCreateSSLEngine(String host, int port) { return target.createSSLEngine(host, port); }
        @Override protected SSLSessionContext engineGetServerSessionContext() { return target.getServerSessionContext(); }
        @Override protected SSLSessionContext engineGetClientSessionContext() { return target.getClientSessionContext(); }
    }

    @Test
    public void socketFactoryFallsBackToTlsAndFailsWithoutIt() throws Exception {
        TrustManagerHolder holder = new TrustManagerHolder(Set.of(), "none", new NoOpLogger());
        Provider[] saved = Security.getProviders();
        // Fetched with the Provider object before the list is cleared, so the delegate still works
        // after SunJSSE has been removed from the registered providers.
        SSLContext tls = SSLContext.getInstance("TLS", Security.getProvider("SunJSSE"));
        Provider tlsOnly = new Provider("TlsOnly", "1", "TLS without TLSv1.3") {
            {
                putService(new Service(this, "SSLContext", "TLS", TlsOnly.class.getName(), null, null) {
                    // newInstance is overridden because TlsOnly's only constructor needs the
                    // SunJSSE context, which reflective construction from the class name cannot
                    // supply.
                    @Override public Object newInstance(Object parameter) { return new TlsOnly(tls); }
                });
            }
        };
        for (Provider provider : saved) {
            // Both names are checked so that a provider serving only "TLSv1.3" is removed as well,
            // leaving TlsOnly as the one source of an SSLContext.
            if (provider.getService("SSLContext", "TLS") != null || provider.getService("SSLContext", "TLSv1.3") != null) {
                Security.removeProvider(provider.getName());
            }
        }
        Security.insertProviderAt(tlsOnly, 1);
        try {
            assertNotNull(new SwitchTask(11, new NoOpLogger(), holder).invoke());
            // The holder's trust manager, and only it, must reach init.
            assertArrayEquals(new TrustManager[]{holder.trustManager}, TlsOnly.trusted);
            Security.removeProvider("TlsOnly");
            // With TlsOnly gone, nothing offers TLS, and the test expects SwitchTask to surface
            // that as IOException.
            assertThrows(IOException.class, () -> new SwitchTask(11, new NoOpLogger(), holder).invoke());
        } finally {
            // Clears everything, then appends the saved providers in their saved order, because
            // addProvider appends at the end; this restores the original preference order.
            for (Provider provider : Security.getProviders()) {
                Security.removeProvider(provider.getName());
            }
            Arrays.stream(saved).forEach(Security::addProvider);
        }
    }
}

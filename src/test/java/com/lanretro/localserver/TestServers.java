/*
 * Makes the JVM's default TLS setup trust the local servers' certificate and nothing else, so the
 * HTTPS connections opened during a test reach those servers.
 */
package com.lanretro.localserver;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/** The test device's trust in the local servers' certificate. */
public final class TestServers {
    private TestServers() {
    }

    /** The device trusts the servers' certificate, as one installed in its CA store. */
    public static void trust(LocalServers servers) throws IOException {
        try {
            KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty store, so the one entry added below is the only
            // trusted certificate; any other host fails verification afterwards.
            trusted.load(null, null);
            trusted.setCertificateEntry("localserver", servers.certificate());
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(trusted);
            SSLContext device = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is presented, and a null random source
            // lets the provider choose its own.
            device.init(null, trust.getTrustManagers(), null);
            // Both defaults are replaced: SSLContext.setDefault covers code that asks for the
            // default context, and the line below covers HttpsURLConnection.
            SSLContext.setDefault(device);
            // the JVM keeps the first default factory that any connection took, perhaps before this device trusted it
            HttpsURLConnection.setDefaultSSLSocketFactory(device.getSocketFactory());
        } catch (GeneralSecurityException e) {
            // The security failure is wrapped so that callers only have IOException to handle.
            throw new IOException(e);
        }
    }
}

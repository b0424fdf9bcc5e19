/*
 * Starts a local HTTPS server from a PKCS12 key store on a free port, with a client trust store
 * holding only the issuing CA. Each request builds a new OkHttp client whose network interceptor
 * carries a one-entry revocation list for that issuer. A request is refused only when the listed
 * serial equals the server certificate's: 4097 gives SSLPeerUnverifiedException, while 4098 lets
 * the body "ok" through. OkHttp and the interceptor get the same DeviceTrustManager, whose
 * three-argument checkServerTrusted hands back the chain to check.
 */
package com.belvevia.certificaterevocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Collections;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * An HTTPS server on 127.0.0.1 whose certificate (serial 4097) is issued by a test CA; OkHttp
 * clients with the revocation interceptor built by CRInterceptorBuilder.
 */
public class CRInterceptorBuilderTest {
    /**
     * These fields are set up again by startServer before each test; server is stopped after each
     * one.
     */
    private HttpsServer server;
    private X509TrustManager trustManager;
    private SSLContext clientContext;
    private X509Certificate issuer;

    @Before
    public void startServer() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        // The key store is a classpath resource next to this class; the same password unlocks it
        // here and its keys for the KeyManagerFactory below.
        try (InputStream in = getClass().getResourceAsStream("server.p12")) {
            keys.load(in, "test".toCharArray());
        }
        // Takes the first alias; chain[0] is the server certificate and chain[1] its issuer, which
        // becomes both the only trusted CA and the revocation list's issuer.
        Certificate[] chain = keys.getCertificateChain(keys.aliases().nextElement());
        issuer = (X509Certificate) chain[1];

        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "test".toCharArray());
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(kmf.getKeyManagers(), null, null);
        // Port 0 lets the system choose a free port, which get() reads back through getAddress.
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        server.createContext("/", exchange -> {
            byte[] body = "ok".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            // Closing ends the exchange, so the client gets a finished response.
            exchange.close();
        });
        server.start();

        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null);
        // The trust store holds only the issuer, so the server certificate is accepted only
        // through it.
        trusted.setCertificateEntry("ca", issuer);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        // The handshake runs on clientContext, built from the unwrapped managers; the wrapper is
        // what OkHttp and the interceptor receive.
        trustManager = new DeviceTrustManager((X509TrustManager) tmf.getTrustManagers()[0]);
        clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, tmf.getTrustManagers(), null);
    }

    /**
     * Android's trust manager: it also answers the verified chain for a host, which the
     * revocation check (through X509TrustManagerExtensions) asks for.
     */
    public static class DeviceTrustManager implements X509TrustManager {
        private final X509TrustManager delegate;

        DeviceTrustManager(X509TrustManager delegate) {
            this.delegate = delegate;
        }

        /**
         * Runs the delegate's check and, if it passes, returns the presented chain as given,
         * without reordering or rebuilding it; host is ignored and any CertificateException
         * propagates.
         */
        public List<X509Certificate> checkServerTrusted(X509Certificate[] chain, String authType, String host)
                throws CertificateException {
            delegate.checkServerTrusted(chain, authType);
            return Arrays.asList(chain);
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            delegate.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            delegate.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return delegate.getAcceptedIssuers();
        }
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Builds a fresh client whose revocation list has one entry: the issuer's DER subject name and
     * the serial's two's-complement bytes, both Base64; e.g. 4097 is 0x1001 and becomes the two
     * bytes 0x10 0x01.
     */
    private Response get(long revokedSerial) throws Exception {
        String issuerName = Base64.getEncoder().encodeToString(issuer.getSubjectX500Principal().getEncoded());
        String serial = Base64.getEncoder().encodeToString(java.math.BigInteger.valueOf(revokedSerial).toByteArray());
        OkHttpClient client = new OkHttpClient.Builder()
                .sslSocketFactory(clientContext.getSocketFactory(), trustManager)
                .addNetworkInterceptor(new CRInterceptorBuilder()
                        .addCrl(issuerName, Collections.singletonList(serial))
                        .setTrustManager(trustManager)
                        .build())
                .build();
        // The caller must close the returned response.
        return client.newCall(new Request.Builder()
                .url("https://127.0.0.1:" + server.getAddress().getPort() + "/").build()).execute();
    }

    @Test
    public void revokedCertificateInTheChainIsRefused() throws Exception {
        try {
            get(4097).close();
            fail("a revoked certificate was accepted");
        } catch (SSLPeerUnverifiedException expected) {
            // The refusal surfaces from execute as SSLPeerUnverifiedException with exactly this
            // message.
            assertEquals("Certificate revocation failed", expected.getMessage());
        }
    }

    @Test
    public void certificateNotRevokedIsAccepted() throws Exception {
        // try-with-resources closes the response after its body is read.
        try (Response response = get(4098)) {
            assertEquals("ok", response.body().string());
        }
    }
}

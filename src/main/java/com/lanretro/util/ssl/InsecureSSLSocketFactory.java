/*
 * Creates SSL sockets for the Apache HTTP client through a separate TLS context. That context
 * trusts the key store passed in, or the platform default certificates when the store is null. New
 * connections go through connectSocket, which binds if asked, connects with the configured timeout
 * and sets the read timeout. Layered connections wrap an existing socket in createSocket. In both
 * cases the host name verifier inherited from the superclass checks the peer before the socket is
 * returned.
 */
package com.lanretro.util.ssl;

import com.lanretro.util.SymLog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Socket factory whose SSL context trusts the certificates of the given trust
 * store (or the platform's default ones when none is given); host
 * names are still checked with the configured host name verifier.
 */
public class InsecureSSLSocketFactory extends SSLSocketFactory implements
		SocketFactory,
		LayeredSocketFactory {
    
	/**
	 * Log tag passed to SymLog.d by both socket paths.
	 */
	private static final String TAG = "InsecureSSLSocketF";

	private SSLContext sslContext = null;

	public InsecureSSLSocketFactory(KeyStore truststore)
			throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException, UnrecoverableKeyException {
		super(truststore);

		SSLContext context = SSLContext.getInstance("TLS");
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(
				TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(truststore);
		// A null key manager array means this side presents no client certificate; a null
		// SecureRandom leaves the choice to the provider.
		context.init(null, tmf.getTrustManagers(), null);
		// Both createSocket overloads read this field, so this assignment must stay in the
		// constructor.
		sslContext = context;

	}

	@Override
	public Socket connectSocket(Socket socket, String host, int port,
			InetAddress localAddress, int localPort, HttpParams params)
			throws IOException, UnknownHostException,
			ConnectTimeoutException {

		int connectionTimeout = HttpConnectionParams.getConnectionTimeout(params);
		int soTimeout = HttpConnectionParams.getSoTimeout(params);
		InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
		// A socket passed in must be an SSLSocket; any other kind fails this cast with
		// ClassCastException.
		SSLSocket sslsock = (SSLSocket) ((socket != null) ? socket : createSocket());

		// Binding only happens for a non-null local address or a positive port; if an address
		// comes with a negative port, that port is turned into 0 so any free port is used.
		if ((localAddress != null) || (localPort > 0)) {
			// we need to bind explicitly
			if (localPort < 0)
				localPort = 0; // indicates "any"

			InetSocketAddress isa = new InetSocketAddress(localAddress,
					localPort);
			sslsock.bind(isa);
		}

		// The connection timeout and the read timeout both come from the params, where 0 means
		// wait indefinitely.
		sslsock.connect(remoteAddress, connectionTimeout);
		sslsock.setSoTimeout(soTimeout);
		
       try {
    	   SymLog.d(TAG, "connecting socket, try to verify host name.");
           // An IOException here closes the socket, ignoring any close error, and then rethrows
           // the original exception so the caller sees the real cause.
           getHostnameVerifier().verify(host, sslsock);
       } catch (IOException iox) {
           // close the socket before re-throwing the exception
           try { sslsock.close(); } catch (Exception x) { /*ignore*/ }
           throw iox;
       }
       
		return sslsock;
	}

	@Override
	public Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}

	@Override
	public boolean equals(Object o) {
		// Equality depends on the exact class alone, so two factories with different trust stores
		// are still equal.
		return o != null && o.getClass().equals(InsecureSSLSocketFactory.class);
	}

	@Override
	public int hashCode() {
		return InsecureSSLSocketFactory.class.hashCode();
	}

	@Override
	public boolean isSecure(Socket sock) throws IllegalArgumentException {
		// Every socket is reported as secure, without inspecting it.
		return true;
	}

	/**
	 * Layers an SSL socket over the given socket and verifies the host name.
	 */
	@Override
	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException, UnknownHostException {
		final SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(
				socket, host, port, autoClose);
		SymLog.d(TAG, "creating socket, try to verify host name.");
		// If verification fails here, the exception propagates to the caller.
		getHostnameVerifier().verify(host, sslSocket);
		return sslSocket;

	}
}

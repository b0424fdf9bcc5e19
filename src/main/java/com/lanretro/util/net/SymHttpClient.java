/*
 * Builds Apache HttpClient instances for the app from settings stored statically beforehand.
 * setApplicationContext records a context and a certificate flag. Each getHttpClient call then
 * creates an AndroidHttpClient, registers a custom https scheme on port 443 when the flag is
 * false, and applies the user agent and timeouts from PropertyMgr. getInsecureSocketFactory
 * returns a raw SSL socket factory tied to the same context. close casts the client back to
 * AndroidHttpClient to release it.
 */
package com.lanretro.util.net;

import android.content.Context;
import android.net.SSLCertificateSocketFactory;
import android.net.SSLSessionCache;
import android.net.http.AndroidHttpClient;

import com.lanretro.util.PropertyMgr;
import com.lanretro.util.SymLog;
import com.lanretro.util.ssl.InsecureSSLSocketFactory;

import java.security.KeyStore;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class SymHttpClient {
	
	private static final String TAG = "SymHttpClient";

	/**
	 * Stays null until setApplicationContext runs, and is passed as is to the client and to the
	 * session cache.
	 */
	private static Context applicationContext = null;
	private static boolean verifyCertificates = true;

	public static void close(HttpClient httpClient) {

		try {
			((AndroidHttpClient)httpClient).close();
		} catch(Exception x) {
			SymLog.d(TAG, "AndroidHttpClient.close()", x);
		}
		// Runs after the try block, whether or not the cast and close succeeded.
		SymLog.d(TAG, httpClient.getClass().getCanonicalName() + " doesn't have close() method.");
	}
	
	public static Context getApplicationContext() {
		return applicationContext;
	}
	
	public static HttpClient getHttpClient() {

		HttpClient httpClient = null;
		try {
			// A null user agent is given here; the real one is set on the client's params further
			// down.
			httpClient = AndroidHttpClient.newInstance(null, applicationContext);
			if (httpClient ==  null) {
				SymLog.d(TAG, "Cannot create AndroidHttpClient.");
			} else {
				SymLog.d(TAG, "HttpClient instance with SSLSessionCache created.");
			}
		} catch (Exception e) {
			SymLog.d(TAG, "Cannot create AndroidHttpClient instance.", e);
		}
		
		if (verifyCertificates == false) {
			try
			{
				// An empty default-type keystore, loaded with no stream and no password, holds no
				// entries for the factory.
				KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
				trustStore.load(null, null);

				SSLSocketFactory sf = new InsecureSSLSocketFactory(trustStore);
				sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

				Scheme sheme = new Scheme("https", sf, 443);
				// Registering under "https" replaces the scheme the client was built with, so this
				// client's https requests go through sf.
				httpClient.getConnectionManager().getSchemeRegistry().register(sheme);
			}
			catch (Exception e) {
				SymLog.e(TAG, "Failed to use insecure socket factory. " + e.getMessage());
			}
		}
		
		PropertyMgr prop = PropertyMgr.getInstance();
		HttpParams params = httpClient.getParams();
		
		HttpProtocolParams.setUserAgent(params, prop.getUserAgent());
		// The one socket timeout value bounds both connecting and each read wait.
		HttpConnectionParams.setConnectionTimeout(params, prop.getSocketTimeout());
		HttpConnectionParams.setSoTimeout(params, prop.getSocketTimeout()); 

		return httpClient;
	}

	/**
	 * Get an insecure SSL Certificate Socket Factory.
	 * 
	 * @param timeout handshake timeout in milliseconds
	 * @return the insecure socket factory
	 */
	public static javax.net.ssl.SSLSocketFactory getInsecureSocketFactory(int timeout) {

		// Each call builds a new session cache over the stored context.
		javax.net.ssl.SSLSocketFactory factory = SSLCertificateSocketFactory.getInsecure(timeout, new SSLSessionCache(applicationContext));
		SymLog.d(TAG, "Insecure SSLCertificateSocketFactory created.");
		
		return factory;
	}
	
	/**
	 * Must be called before creating clients, from where the Application/Activity is presented for the very first time.
	 * 
	 * @param applicationContext any context; its application context is kept
	 * @param verifyCertificates false to accept any server certificate
	 */
	public static void setApplicationContext(Context applicationContext, boolean verifyCertificates) {
		// Storing the application context rather than the one given keeps the static field from
		// holding on to an Activity.
		SymHttpClient.applicationContext = applicationContext.getApplicationContext();
		SymHttpClient.verifyCertificates = verifyCertificates;
	}

}

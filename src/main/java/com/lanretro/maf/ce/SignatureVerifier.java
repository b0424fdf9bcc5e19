/*
 * Decides whether a package is trusted by checking that its manifest meta-data carries a Base64
 * SHA256withRSA signature, verified with the embedded public key, over the package name followed
 * by one of the package's signing-certificate public keys. The constructor runs this check on the
 * caller's own package and stores the result in trusted; if that fails, isTrusted2 accepts only
 * the caller's own package name. Otherwise results are cached per package in verifiedCache, and a
 * package-removed receiver registered by the constructor evicts entries; unregisterReceiver
 * releases it. isTrusted3 reads a PendingIntent from a Bundle under extraKey and checks the
 * package that created it.
 */
package com.lanretro.maf.ce;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.lanretro.symlog.SymLog;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

class SignatureVerifier {
	private final Context context;
	private CertificateFactory certificateFactory = null;
	private final String extraKey;
	/**
	 * Maps package name to verification result. Only checks that completed without
	 * NameNotFoundException are stored, and every access holds this object's lock.
	 */
	private final HashMap<String, Boolean> verifiedCache = new HashMap<String, Boolean>();
	private BroadcastReceiver packageReceiver = null;


	// Placeholder for the X.509-encoded RSA public key that verifies manifest signatures.
	private static final byte[] publicKeyBytes = {};

	SignatureVerifier(Context context, String extraKey) {
		this.context = context;
		this.extraKey = extraKey;
		try {
			this.certificateFactory = CertificateFactory
					.getInstance("X509");
		} catch (CertificateException e) {
			SymLog.d("MAFCESecurity", "MAFCESecurity() getInstance()=" + e);
		}

		// The receiver stays registered until unregisterReceiver is called.
		this.registerPackageRemovedReceiver();

		try {
			// A RuntimeException is thrown if the caller's own package cannot be found, since the
			// trust mode depends on this result.
			this.trusted = isReallyTrusted2(context.getPackageName());
		} catch (NameNotFoundException e) {
			SymLog.d("MAFCESecurity",
					"MAFCESecurity(Context,String) isReallyTrusted(String)="
							+ e);
			throw new RuntimeException(
					"Name of Current package not found, cannot proceed further!!!");
		}

	}

	/**
	 * Each signing certificate is parsed as X.509 and its DER-encoded public key is Base64-encoded
	 * with NO_WRAP, so the string has no line breaks and matches the text that was signed.
	 * Certificates that fail to parse are skipped, and a package without signatures yields an
	 * empty list.
	 */
	private ArrayList<String> getPublicKeys2(String pkgName) throws NameNotFoundException {
		// Get signatures of remote package.
		PackageManager pm = this.context.getPackageManager();
		PackageInfo packageInfo = pm.getPackageInfo(pkgName,
				PackageManager.GET_SIGNATURES);

		// Get public keys from signatures.
		ArrayList<String> strPublicKeys = new ArrayList<String>();

		Signature[] signatures = packageInfo.signatures;
		if (null != signatures) {
			for (Signature signture : signatures) {
				ByteArrayInputStream bais = new ByteArrayInputStream(
						signture.toByteArray());
				try {
					X509Certificate x509Certificate = (X509Certificate) this.certificateFactory
							.generateCertificate(bais);
					PublicKey publicKey = x509Certificate.getPublicKey();
					String strPublicKey = Base64.encodeToString(
							publicKey.getEncoded(), Base64.NO_WRAP);
					strPublicKeys.add(strPublicKey);
				} catch (CertificateException e) {
					SymLog.d("MAFCESecurity",
							"getPublicKeys() generateCertificate()=" + e);
				}
			}
		}

		return strPublicKeys;

	}

	/**
	 * Returns null when the application has no meta-data; otherwise it returns the non-empty
	 * string values of every key starting with "maf.ce.signature", in the Bundle's key-set order
	 * rather than by numeric suffix.
	 */
	private ArrayList<String> getSignatureMetaData(String pkgName) throws NameNotFoundException {
		// Get signature meta-data.
		PackageManager pm = this.context.getPackageManager();
		ApplicationInfo ai = pm.getApplicationInfo(pkgName,
				PackageManager.GET_META_DATA);
		Bundle bd = ai.metaData;

		if (bd == null) {
			return null;
		}

		// Get signature key in manifest file.
		// Multi signature keys support.
		// <meta-data
		// "maf.ce.signature" "signature"
		// "maf.ce.signature.1" "signature1"
		// "maf.ce.signature.2" "signature2"
		// />
		ArrayList<String> strSignatures = new ArrayList<String>();

		Set<String> keySet = bd.keySet();
		for (String key : keySet) {
			Object value = bd.get(key);
			String strValue = String.valueOf(value);
			if (key.startsWith("maf.ce.signature")) {
				if (!TextUtils.isEmpty(strValue)) {
					strSignatures.add(strValue);
				}
			}
		}

		return strSignatures;
	}

	private boolean isReallyTrusted2(String pkgName) throws NameNotFoundException {
		// package name + public key = original data
		// signatures = base64 encoding signature of original data.
		// Thus, signatures are signed from package name + public key of
		// remote package.
		ArrayList<String> strSignatures = this
				.getSignatureMetaData(pkgName);
		ArrayList<String> strPublicKeys = this.getPublicKeys2(pkgName);

		boolean isSignatureValid = false;

		// Find out a public key to which one signature from
		// AndroidManifest.xml can match.
		if (null != strSignatures && strSignatures.size() > 0) {
			// Every signature is tried against every public key, and the first match returns true.
			// For package name P and key string K, the verified text is P immediately followed by
			// K with no separator. No signatures or no keys gives false.
			for (String strSign : strSignatures) {
				for (String strPubKey : strPublicKeys) {
					isSignatureValid = this.isSignatureForData2(strSign,
							pkgName + strPubKey);
					if (isSignatureValid) {
						SymLog.i("MAFCESecurity",
								String.format("Success to verify " + pkgName));
						return true;
					}
				}
			}
		}

		SymLog.i("MAFCESecurity",
				String.format("Fail to verify " + pkgName));

		return false;
	}

	/**
	 * Any exception from verification, such as malformed Base64 or an unusable key spec, is logged
	 * and counts as an invalid signature.
	 */
	private boolean isSignatureForData2(String signature, String data) {
		boolean isSignatureValid = false;
		try {
			isSignatureValid = this.verifySignature(data, signature);
		} catch (Exception e) {
			SymLog.e("MAFCESecurity",
					"Exception occurs in isSignatureForData() in isReallyTrusted(String)",
					e);
		}

		return isSignatureValid;
	}


	private void registerPackageRemovedReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addDataScheme("package");

		this.packageReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Locks the verifier because the cache is a plain HashMap also used by the
				// synchronized isTrusted2.
				synchronized (SignatureVerifier.this) {
					// For ACTION_PACKAGE_REMOVED the data URI's scheme-specific part is the
					// package name; evicting it forces a fresh check if a package with that name
					// is installed again.
					String pkgName = intent.getData()
							.getSchemeSpecificPart();
					SignatureVerifier.this.verifiedCache.remove(pkgName);
				}
			}

		};

		this.context.registerReceiver(this.packageReceiver, filter);
	}

	// Used by isSignatureForData2 to check a Base64 signature against the embedded public key.
	private boolean verifySignature(String strPlainTxt, String strSign)
			throws UnsupportedEncodingException, NoSuchAlgorithmException,
			InvalidKeySpecException, InvalidKeyException,
			SignatureException, IllegalArgumentException {
		// The signature string's UTF-8 bytes are Base64-decoded further down into the raw RSA
		// signature; invalid Base64 makes Base64.decode throw IllegalArgumentException.
		byte[] signature = strSign.getBytes("UTF-8");
		boolean verifyResult = false;
		byte[] plaintxt = strPlainTxt.getBytes("UTF-8");

		// The public key is rebuilt from publicKeyBytes on every call; nothing is cached between
		// verifications.
		X509EncodedKeySpec spec = new X509EncodedKeySpec(publicKeyBytes);
		KeyFactory kf = KeyFactory.getInstance("RSA");
		PublicKey key = kf.generatePublic(spec);

		java.security.Signature sig = java.security.Signature.getInstance("SHA256withRSA");
		sig.initVerify(key);
		sig.update(plaintxt);

		byte[] signatureWithRawDataInputStream = Base64.decode(signature,
				Base64.DEFAULT);
		verifyResult = sig.verify(signatureWithRawDataInputStream);

		return verifyResult;
	}

	void unregisterReceiver() {
		try {
			// Android throws IllegalArgumentException when the receiver is not registered, for
			// example on a second call; it is logged and ignored.
			this.context.unregisterReceiver(this.packageReceiver);
		} catch (IllegalArgumentException e) {
			SymLog.d("MAFCESecurity",
					"unRegisterReceiver in MAFCESecurity =+" + e);
		}
	}

	/**
	 * Returns false when the Bundle has nothing under extraKey, the value is not a PendingIntent,
	 * or the creating package is unknown; otherwise the PendingIntent's creator package is
	 * checked.
	 */
	synchronized boolean isTrusted3(Bundle data) {
		PendingIntent intent;
		try {
			intent = (PendingIntent) data.getParcelable(this.extraKey);
		} catch (ClassCastException e) {
			SymLog.d("MAFCESecurity",
					"isTrusted(Bundle) (PendingIntent)=" + e);
			intent = null;
		}

		if (intent == null) {
			return false;
		}

		String pkgName = intent.getTargetPackage();
		if (pkgName == null) {
			return false;
		}

		return this.isTrusted2(pkgName);
	}

	/**
	 * Set once in the constructor from the check of the caller's own package; it selects between
	 * own-package-only mode and per-package verification.
	 */
	private boolean trusted;

	synchronized boolean isTrusted2(String pkgName) {
		// If not trusted, then it must come from same package.
		if (!this.trusted) {
			return this.context.getPackageName().equals(pkgName);
		}

		// Lookup the cache, bail out if result already exists.
		Boolean trusted = this.verifiedCache.get(pkgName);
		if (trusted != null) {
			return trusted.booleanValue();
		}

		// Cache miss, perform the actual check.
		try {
			// A NameNotFoundException result is not cached, so a package that is installed later
			// is checked again on the next call.
			trusted = isReallyTrusted2(pkgName);
			this.verifiedCache.put(pkgName, trusted);
		} catch (NameNotFoundException e) {
			trusted = false;
			SymLog.d("MAFCESecurity",
					"isTrusted(String) isReallyTrusted()=" + e);
		}
		return trusted;
	}
}

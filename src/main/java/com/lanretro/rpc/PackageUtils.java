package com.lanretro.rpc;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.lanretro.symlog.SymLog;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Static helpers only; the private constructor prevents instances.
 */
public class PackageUtils {
  private static final String TAG = "rpc.PackageUtils";

  private PackageUtils() {
  }

  /**
   * Get a X509 encoded public key of a Signature
   *
   * @param signature the signature whose public key should be retrieved
   * @return encoded public key or null if failed
   */
  static byte[] encodedPublicKey(Signature signature) {
    // Any certificate parse failure yields null instead of throwing, so callers can skip that
    // signature and keep the rest.
    try {
      CertificateFactory certificateFactory = CertificateFactory.getInstance("X509");
      X509Certificate x509Certificate = (X509Certificate) certificateFactory
          .generateCertificate(new ByteArrayInputStream(signature.toByteArray()));
      logCertificate(x509Certificate);
      return x509Certificate.getPublicKey().getEncoded();
    } catch (CertificateException e) {
      SymLog.e(TAG, "getEncodedPublicKey: " + e);
    }
    return null;
  }

  /**
   * Get all X509 encoded public keys of a given package
   *
   * @param context     the context.
   * @param packageName the package name.
   * @return all encoded keys of the package. an empty list is returned if the package cannot be
   * found or does not have any public key.
   */
  static List<byte[]> encodedPublicKeys(Context context, String packageName) {
    SymLog.d(TAG, "getEncodedPublicKeys:" + packageName);
    // The result is never null. It is empty when the package is missing or none of its
    // certificates parse.
    List keys = new ArrayList< byte[]>();
    PackageInfo packageInfo = packageInfo(context, packageName);
    if (packageInfo != null) {
      // Keys follow signature order. A signature whose certificate fails to parse is dropped
      // without being reported.
      for (Signature signature : packageInfo.signatures) {
        byte[] key = encodedPublicKey(signature);
        if (key != null) {
          keys.add(key);
        }
      }
    }
    return keys;
  }

  /**
   * Get package's information, including signatures.
   *
   * @param packageName the package name whose information should be retrieved
   * @return package info or null if the package cannot be found
   */
  static PackageInfo packageInfo(Context context, String packageName) {
    // Only NameNotFoundException is caught. A missing package returns null.
    try {
      return context.getPackageManager().
          getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
    } catch (PackageManager.NameNotFoundException e) {
      SymLog.w(TAG, "getPackageInfo: package not found " + packageName);
    }
    return null;
  }

  /**
   * Logs at debug level, printing the public key three ways: as a byte array, as Base64 with flags
   * 3 (NO_PADDING | NO_WRAP), and as Base64 with flag 2 (NO_WRAP).
   */
  static void logCertificate(X509Certificate x509Certificate) {
    SymLog.d(TAG, "IssuerX500Principal=" + x509Certificate.getIssuerX500Principal().getName());
    SymLog.d(TAG, "Type=" + x509Certificate.getType());
    SymLog.d(TAG, "SigAlgName=" + x509Certificate.getSigAlgName());
    SymLog.d(TAG, "SigAlgOID=" + x509Certificate.getSigAlgOID());
    SymLog.d(TAG, "SerialNumber=" + x509Certificate.getSerialNumber());
    SymLog.d(TAG, "PublicKey=" + Arrays.toString(x509Certificate.getPublicKey().getEncoded()));
    SymLog.d(TAG, "PublicKey="
        + Base64.encodeToString(x509Certificate.getPublicKey().getEncoded(), 3));
    SymLog.d(TAG, "PublicKey="
        + Base64.encodeToString(x509Certificate.getPublicKey().getEncoded(), 2));
  }
}

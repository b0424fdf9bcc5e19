/*
 * Looks up an installed app's signing certificates through PackageManager and reduces them to a
 * single colon-separated SHA-256 fingerprint. isValidPackage only wraps that lookup and treats a
 * null hash as invalid.
 */
package com.evtevo.autofill.autofillservice

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build
import android.util.Log
import java.security.MessageDigest

/**
 * Verifies that a package requesting autofill is installed and gives the hash of its signing
 * certificate, in the format of domain_db's package signature: the SHA-256 of the certificate as
 * upper-case hex bytes joined by colons.
 */
object PackageVerifier {
    private const val TAG = "PackageVerifier"

    /**
     * @return first: whether the package is installed with one signer; second: its certificate
     * hash.
     */
    fun isValidPackage(context: Context, packageName: String): Pair<Boolean, String?> {
        val hash = getCertificateHash(context, packageName)
        return Pair(hash != null, hash)
    }

    /**
     * @return the SHA-256 of the package's signing certificate as upper-case hex bytes joined by
     * colons, or null when the package is not installed or has more than one signer.
     */
    fun getCertificateHash(context: Context, packageName: String): String? {
        val signatures = try {
            getSignatures(context.packageManager, packageName)
        } catch (e: PackageManager.NameNotFoundException) {
            Log.w(TAG, "Package not installed: $packageName")
            return null
        }
        // More than one signer cannot be matched against a single stored signature.
        if (signatures.size != 1) {
            return null
        }
        // toByteArray gives the encoded certificate, so this digest is the certificate's SHA-256
        // fingerprint.
        val digest = MessageDigest.getInstance("SHA-256").digest(signatures[0].toByteArray())
        // Each of the 32 digest bytes becomes two upper-case hex digits, with negative bytes
        // formatted as unsigned. For example, bytes 0x0A and 0xFF give 0A:FF, and a full hash is
        // 95 characters long.
        return digest.joinToString(":") { String.format("%02X", it) }
    }

    @Suppress("DEPRECATION")
    private fun getSignatures(pm: PackageManager, packageName: String): Array<Signature> {
        // On API 28 and later, apkContentsSigners lists the current signers. A null signingInfo
        // falls through to the older GET_SIGNATURES query below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val info: PackageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES)
            info.signingInfo?.let { return it.apkContentsSigners ?: emptyArray() }
        }
        val info: PackageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
        // A null array becomes empty, which getCertificateHash then rejects because it needs
        // exactly one signer.
        return info.signatures ?: emptyArray()
    }
}

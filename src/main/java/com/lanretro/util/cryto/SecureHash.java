/*
 * Wraps MessageDigest to hash strings and byte arrays with MD5, SHA-1, SHA-256 and SHA-512,
 * returning raw digests or uppercase hex. The hex forms go through toColonHex or getHexString,
 * which share the same per-byte formatting. String inputs are turned into bytes with the platform
 * default charset, so equal text gives equal digests only under the same charset. When an
 * algorithm is missing, the byte-returning methods give null and the SHA hex methods return the
 * input text, mostly with a logcat error through Sentry.
 */
package com.lanretro.util.cryto;

import io.sentry.android.core.SentryLogcatAdapter;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Only static helpers; the private constructor keeps the class from being instantiated.
 */
public class SecureHash {
    private SecureHash() {
    }

    /**
     * Converteer een array bytes in een hex string met ':' tussen de bytes
     *
     * @param bArray Array bytes
     * @return hex string
     */
    private static String toColonHex(byte[] bArray) {
        String sHex = "";
        for (int i = 0; i < bArray.length; ++i) {
            // Masking with 0xFF stops sign extension, so byte -1 becomes "ff" rather than
            // "ffffffff".
            String sTmp = Integer.toHexString((int) (bArray[i]) & 0xFF);
            // Single-digit values get a leading zero so every byte takes exactly two characters.
            if (sTmp.length() == 1) {
                sHex = sHex + "0" + sTmp;
            } else {
                sHex += sTmp;
            }
            // The separator goes only between bytes: {0x0A, 0xFF} gives "0A:FF", and an empty
            // array gives an empty string.
            if (i < bArray.length - 1)
                sHex += ":";
        }
        // Uppercasing is applied once, to the whole string, at the end.
        return sHex.toUpperCase();
    }

    /**
     * Converteer een array bytes in een hex string
     *
     * @param bArray Array bytes
     * @return hex string
     */
    public static String getHexString(byte[] bArray) {
        String sHex = "";
        // Same per-byte formatting as toColonHex but without separators, so the result is twice
        // the array length, for example 40 characters for a SHA-1 digest.
        for (int i = 0; i < bArray.length; ++i) {
            String sTmp = Integer.toHexString((int) (bArray[i]) & 0xFF);
            if (sTmp.length() == 1) {
                sHex = sHex + "0" + sTmp;
            } else {
                sHex += sTmp;
            }
        }
        return sHex.toUpperCase();
    }

    /**
     * Retourneer een byte array met de MD5 digest voor de gegeven byte array.
     *
     * @param bytes byte array waarvoor de digest geretourneerd wordt
     * @return null als byte array null is, de digest anders
     */
    public static byte[] getMD5(byte[] bytes) {
        // A null input returns null before any digest is created.
        if (bytes == null) return null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return md.digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * Retourneer een hex string met de MD5 digest voor de gegeven string
     *
     * @param text String waarvoor de digest geretourneerd wordt
     * @return digest als hex string
     */
    public static String getMD5Hex(String text) {
        // text must not be null, since getBytes is called on it before any check.
        return getHexString(getMD5(text.getBytes()));
    }

    /**
     * Retourneer een byte array met de SHA1 digest voor de gegeven strings.
     *
     * @param text         tekst die moet worden bewaard in encoded vorm.
     * @param deviceUniqId device unique id.
     * @return null als text of deviceUniqId null is, de digest anders
     */
    public static byte[] getSHA1(String text, String deviceUniqId) {
        if (text == null || deviceUniqId == null)
            return null;
        try {
            // MessageDigest.getInstance returns a new object on each call, so no digest state is
            // shared between calls.
            MessageDigest md = MessageDigest.getInstance("SHA1");
            // The two strings are fed in this order as one continuous input, so the digest covers
            // text immediately followed by deviceUniqId.
            md.update(text.getBytes());
            md.update(deviceUniqId.getBytes());
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * Retourneer de SHA1 digest voor de gegeven String als hex met ':' tussen de bytes
     *
     * @param text String waarvoor de digest geretourneerd wordt
     * @return de digest, of text als SHA1 niet beschikbaar is
     */
    public static String getSha1(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.update(text.getBytes());
            byte[] digest = md.digest();
            // A 20-byte SHA-1 digest becomes 59 characters: 40 hex digits plus 19 colons.
            return toColonHex(digest);
        } catch (NoSuchAlgorithmException e) {
            SentryLogcatAdapter.e("SecureHash", "No SHA1 algorithm");
        }
        // Reached only when SHA1 is unavailable, so callers get the input back unhashed.
        return text;
    }

    /**
     * Retourneer een byte array met de SHA256 digest voor de gegeven string.
     *
     * @param text1 tekst waarvoor de digest geretourneerd wordt
     * @return null als SHA-256 niet beschikbaar is, de digest anders
     */
    public static byte[] getSha256Byte(String text1) {
        try {
            // SHA-256 always yields 32 bytes.
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(text1.getBytes());
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
            SentryLogcatAdapter.e("SecureHash", "No SHA-256 algorithm");
        }
        return null;
    }

    /**
     * Retourneer een String met de SHA256 digest voor de gegeven string.
     *
     * @param text tekst die moet worden bewaard in encoded vorm.
     * @return text als SHA-256 niet beschikbaar is, de digest anders
     */
    public static String getSha256Hex(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(text.getBytes());
            byte[] digest = md.digest();
            // The 32 digest bytes give a 64-character hex string.
            return getHexString(digest);
        } catch (NoSuchAlgorithmException e) {
            SentryLogcatAdapter.e("SecureHash", "No SHA-256 algorithm");
        }
        return text;
    }

    /**
     * Retourneer een String met de SHA512 digest voor de gegeven string.
     *
     * @param text tekst die moet worden bewaard in encoded vorm.
     * @return text als SHA-512 niet beschikbaar is, de digest anders
     */
    public static String getSha512Hex(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-512");
            md.update(text.getBytes());
            byte[] digest = md.digest();
            // SHA-512's 64 bytes give a 128-character hex string.
            return getHexString(digest);
        } catch (NoSuchAlgorithmException e) {
            SentryLogcatAdapter.e("SecureHash", "No SHA-512 algorithm");
        }
        return text;
    }

    /**
     * Retourneer een String met de SHA1 digest voor de gegeven string.
     *
     * @param text tekst die moet worden bewaard in encoded vorm.
     * @return text als SHA1 niet beschikbaar is, de digest anders
     */
    public static String getShaHex(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.update(text.getBytes());
            byte[] digest = md.digest();
            // Same digest as getSha1 but without colons: 40 characters instead of 59.
            return getHexString(digest);
        } catch (NoSuchAlgorithmException e) {
            SentryLogcatAdapter.e("SecureHash", "No SHA1 algorithm");
        }
        return text;
    }

    /**
     * Retourneer een byte array met de MD5 digest voor de gegeven string.
     *
     * @param sIn String waarvoor de digest geretourneerd wordt
     * @return MD5 Hash in bytes
     */
    public static byte[] getMD5(String sIn) {
        // sIn is converted before the byte[] overload's null check runs, so a null string throws
        // instead of returning null.
        return getMD5(sIn.getBytes());
    }

}

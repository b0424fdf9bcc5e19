package com.lanretro.android.mid;

import android.util.Log;

import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class AESObfuscator{
	public static final String TAG = "AESObfuscator";

	/**
	 * Fixed 16-byte IV, one AES block. With the same key, equal inputs always give equal output.
	 */
	private static final byte[] ivBytes = new byte[]{
			(byte) 0xDE, (byte) 0x4E, 0x20, 0x15, (byte) 0xD3, 0x32,
			0x41, 0x48, (byte) 0x9B, 0x66, 0x01, (byte) 0xD5,
			0x5B, 0x56, 0x1D, (byte) 0xBD};

	private Cipher encryptCipher;
	private Cipher decryptCipher;

	/**
	 * Create a new AESObfuscator to encrypt and decrypt strings.
	 *
	 * @param salt       A pseudo-random set of bytes, used to increase the security
	 *                   of the encryption.
	 * @param tag1       A hidden tag used to obfuscate data.
	 * @param tag2       A hidden tag used to obfuscate data.
	 */
	public AESObfuscator(final byte[] salt, final String tag1, final String tag2) {
		if (null == salt || null == tag1 || null == tag2) {
			throw new IllegalArgumentException();
		}

		try {
			Log.d(TAG, "AESObfuscator: begin generate key");

			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBEWITHSHAAND256BITAES-CBC-BC");

			// The tags are joined before key derivation, so "ab"+"c" and "a"+"bc" give the same
			// key.
			String tag = tag1 + tag2;

			// 1024 iterations, producing a 256-bit key.
			Key key = factory.generateSecret(new PBEKeySpec(tag.toCharArray(), salt, 1024, 256));
			// Re-wrapped as a plain AES key so the AES/CBC ciphers accept it.
			SecretKeySpec secret = new SecretKeySpec(key.getEncoded(), "AES");

			// Both ciphers are reused for every call. doFinal resets them, but a shared instance
			// must not be used from several threads at once.
			encryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			encryptCipher.init(Cipher.ENCRYPT_MODE, secret, new IvParameterSpec(ivBytes));
			decryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			decryptCipher.init(Cipher.DECRYPT_MODE, secret, new IvParameterSpec(ivBytes));

			Log.d(TAG, "AESObfuscator: end generate key");

		} catch (GeneralSecurityException e) {
			throw new RuntimeException("Invalid environment", e);
		}
	}

	/**
	 * Obfuscates a string using AES
	 *
	 * @param original The string to obfuscate.
	 * @return The obfuscated bytes.
	 * @throws IllegalArgumentException if original is null
	 */
	public byte[] obfuscate(String original) {
		if (null == original) {
			throw new IllegalArgumentException();
		}

		try {
			byte[] header = ("com.lanretro.drm.malt.AESObfuscator-1|").getBytes();
			byte[] body = original.getBytes();
			byte[] raw = encryptCipher.doFinal((new String(header) + new String(body)).getBytes());
			return Base64Codec.encode(raw);
		} catch (GeneralSecurityException e) {
			throw new RuntimeException("Invalid environment", e);
		}
	}

	/**
	 * Deobfuscates a string using AES
	 *
	 * @param cipher The obfuscated bytes.
	 * @return The deobfuscated string.
	 * @throws IllegalArgumentException if cipher is null
	 */
	public String unobfuscate(byte[] cipher) {
		if (null == cipher) {
			throw new IllegalArgumentException();
		}

		try {
			byte[] dec = decryptCipher.doFinal(Base64Codec.decode(cipher));
			String result = new String(dec);

			String header = "com.lanretro.drm.malt.AESObfuscator-1|";
			// The header must start the plaintext. Anything else is rejected.
			if (result.indexOf(header) == 0) {
				result = result.substring(header.length(), result.length());
			} else {
				throw new RuntimeException("Header not found");
			}

			return result;
		} catch (IllegalBlockSizeException e) {
			throw new RuntimeException(e);
		} catch (BadPaddingException e) {
			throw new RuntimeException(e);
		}
	}
}

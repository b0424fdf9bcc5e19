/*
 * Derives a key from a password with PBKDF2 over an HMAC engine. The public overloads key the Mac
 * with the password, then computeBlock fills one hash-length block per counter value into a shared
 * output array, and the result is cut to dkLen bytes when needed. Each block starts from the salt
 * followed by the big-endian counter written by writeBigEndianInt, and xorInto folds every HMAC
 * round into that block. The Mac keeps state between init and doFinal, so one instance must not
 * serve two derivations at once.
 */
package com.lanretro.util.crypto;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * PBKDF2 provides a PBKDF2 shared secret generation mechanism.
 */
public final class PBKDF2
{
	/**
	 * Private constructor so you can't instantiate this class.
	 */
	private PBKDF2()
	{
	}

	/**
	 * Compute a block.
	 *
	 * @param out output array
	 * @param outoff write offset for output array
	 * @param prf PRF
	 * @param salt salt
	 * @param count iteration count
	 * @param i block counter
	 */
	private static void computeBlock( byte[] out, int outoff, Mac prf, byte[] salt, int count, int i )
	{
		// hlen is the MAC output size, 20 bytes for HmacSHA1. It sizes both the accumulator and
		// the slice copied into out.
		int hlen = prf.getMacLength();
		byte[] k = new byte[hlen];
		byte[] u = new byte[salt.length + 4];

		System.arraycopy( salt, 0, u, 0, salt.length );
		writeBigEndianInt( u, salt.length, i );

		// The first round hashes salt plus counter and each later round hashes the previous
		// output. Every result is XORed into k, so k ends as U1 xor U2 xor ... xor Ucount.
		for( int j = 0; j < count; j++ )
		{
			u = prf.doFinal( u );
			xorInto( k, u );
		}

		System.arraycopy( k, 0, out, outoff, hlen );
	}

	/**
	 * Helper method to write a big-endian integer to a byte array.
	 *
	 * @param arr the array to write to
	 * @param pos starting position
	 * @param n the integer
	 */
	private static void writeBigEndianInt( byte[] arr, int pos, int n )
	{
		// Each division shifts n right by whole bytes and the byte cast keeps the low 8 bits. For
		// counter 258 this writes 0, 0, 1, 2.
		arr[ pos+0 ] = (byte) (n / (1 << 24) );
		arr[ pos+1 ] = (byte) (n / (1 << 16) );
		arr[ pos+2 ] = (byte) (n / (1 << 8) );
		arr[ pos+3 ] = (byte) (n);
	}

	/**
	 * Helper method to fold source into the destination.
	 *
	 * @param dst destination array
	 * @param src source array
	 */
	private static void xorInto( byte dst[], byte[] src )
	{
		// Runs over dst's length, so src must be at least as long; in computeBlock both are hlen
		// bytes.
		for( int i = 0; i < dst.length; i++ )
		{
			dst[ i ] ^= src[ i ];
		}
	}

	/**
	 * Generate a key.
	 *
	 * @param password password key
	 * @param salt salt
	 * @param count iteration count
	 * @param dkLen desired key length, in bytes
	 */
	public static byte[] deriveKey( byte[] password, byte[] salt, int count, int dkLen )
	throws NoSuchAlgorithmException, InvalidKeyException
	{
		// A fresh Mac is fetched on every call, so this overload shares no engine between threads.
		Mac prf = Mac.getInstance( "HmacSHA1" );

		return deriveKey( prf, password, salt, count, dkLen );
	}

   /**
    * Generate a key.
    *
    * Note: Java's Mac class is not threadsafe. It is the caller's responsibility to
    * prevent concurrent access to the Mac instance.
    *
    * @param prf the Mac engine to use for key derivation
    * @param password password key
    * @param salt salt
    * @param count iteration count
    * @param dkLen desired key length, in bytes
    */
	public static byte[] deriveKey( Mac prf, byte[] password, byte[] salt, int count, int dkLen )
	throws InvalidKeyException
	{
		// Keying with the password also resets the Mac, so an instance reused across calls starts
		// each derivation clean.
		prf.init( new SecretKeySpec( password, "HmacSHA1" ) );
		int hlen = prf.getMacLength();
		int l = Math.max( dkLen, hlen );
		int r = dkLen - ( l-1 ) * hlen;
		byte[] T = new byte[l * hlen];
		int ti_offset = 0;

		// Block counters start at 1, and each block lands hlen bytes after the previous one in T.
		for( int i = 1; i <= l; i++ )
		{
			computeBlock( T, ti_offset, prf, salt, count, i );
			ti_offset += hlen;
		}

		// When r is below hlen, only the first dkLen bytes of T are returned, in a new array;
		// otherwise T is returned whole.
		if( r < hlen )
		{
			byte[] DK = new byte[ dkLen ];

			System.arraycopy( T, 0, DK, 0, dkLen );

			return DK;
		}
		else
		{
			return T;
		}
	}
}

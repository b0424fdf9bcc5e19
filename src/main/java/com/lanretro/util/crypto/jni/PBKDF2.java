/*
 * Declares native entry points backed by the "vault" library: an HMAC-SHA1 computation and a
 * PBKDF2 derivation tied to a session ID that returns an int rather than key bytes. Only static
 * natives are exposed, and the class can't be instantiated.
 */
package com.lanretro.util.crypto.jni;

/**
 * The PBKDF2 class provides a JNI interface to a C implementation of the PBKDF2 compute function.
 */
public class PBKDF2
{
   // Make sure we load our native library.
   static
   {
      // Runs once when the class is initialized, before any native method can be called; if the
      // library can't be found, initialization fails with UnsatisfiedLinkError.
      System.loadLibrary( "vault" );
   }

   /**
    * Block prevent instantiation.
    */
   private PBKDF2()
   {
   }

   /**
    * Compute an HMAC value using the SHA1 hash function.
    *
    * @param key secret key
    * @param data data for which to compute HMAC
    *
    * @return the 20-byte (SHA-1 digest length) HMAC
    */
   public static native byte[] hmacSHA1( byte[] key, byte[] data );

   /**
    * Compute a PBKDF2 key.
    *
    * @param session session ID
    * @param password password from which to derive key
    * @param salt salt for password key derivation
    * @param count iteration count
    */
   public static native int deriveKey( byte[] session, byte[] password, byte[] salt, int count );
}

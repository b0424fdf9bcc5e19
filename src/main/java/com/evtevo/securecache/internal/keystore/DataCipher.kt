/*
 * Wraps the Android key store so cache values go in and out as Base64 text. encrypt makes the key
 * on first use under a lock shared by every instance, then writes one byte holding the IV length,
 * the IV, and the output of doFinal. decrypt reads that layout back but never makes a key, so it
 * fails until a value has been encrypted under this alias. clearKey removes the entry, and the
 * next encrypt makes a new key. The config resource is read once per instance, so a missing or
 * malformed resource makes construction throw.
 */
package com.evtevo.securecache.internal.keystore

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import com.evtevo.securecache.R
import org.json.JSONObject
import java.io.IOException
import java.security.GeneralSecurityException
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * Encrypts and decrypts the secure cache's values with a symmetric key kept in the Android key
 * store under the cache's alias and the encryption version. The transformation and key size come
 * from raw/symmetric_cipher_config. A value is stored as Base64 of the IV followed by the cipher
 * text.
 */
class DataCipher(
    private val context: Context,
    keyStoreAlias: String,
    private val encryptVersion: Int
) {
    /**
     * Different versions give different entries: alias "cache" with version 2 gives "cache_v2", so
     * values written under version 1 can't be read by this instance.
     */
    private val alias = "${keyStoreAlias}_v$encryptVersion"
    private val transformation: String
    private val keySize: Int

    init {
        // getString and getInt throw JSONException when a key is absent, so both settings must be
        // in the resource.
        val config = context.resources.openRawResource(R.raw.symmetric_cipher_config)
            .bufferedReader().use { JSONObject(it.readText()) }
        transformation = config.getString("transformation")
        keySize = config.getInt("keySize")
    }

    @Throws(GeneralSecurityException::class, IOException::class)
    fun encrypt(value: String?): String? {
        if (value == null) return null
        val cipher = Cipher.getInstance(transformation)
        cipher.init(Cipher.ENCRYPT_MODE, getOrCreateKey())
        // The provider makes a new IV when the cipher is initialised for encryption, so each call
        // gives a different result for the same value.
        val iv = cipher.iv
        val encrypted = cipher.doFinal(value.toByteArray(Charsets.UTF_8))
        // With a 12-byte IV and 21 bytes from doFinal, out is 1 + 12 + 21 = 34 bytes.
        val out = ByteArray(1 + iv.size + encrypted.size)
        // The IV length fits in one byte; decrypt accepts only values from 1 to data.size - 1 in
        // this position.
        out[0] = iv.size.toByte()
        System.arraycopy(iv, 0, out, 1, iv.size)
        System.arraycopy(encrypted, 0, out, 1 + iv.size, encrypted.size)
        return Base64.encodeToString(out, Base64.NO_WRAP)
    }

    @Throws(GeneralSecurityException::class, IOException::class)
    fun decrypt(value: String?): String? {
        // null and "" are returned unchanged, without touching the key store.
        if (value.isNullOrEmpty()) return value
        val data = Base64.decode(value, Base64.NO_WRAP)
        // toInt sign-extends the byte, so a first byte above 127 reads as negative and is rejected
        // by the check below.
        val ivSize = data[0].toInt()
        if (ivSize <= 0 || ivSize >= data.size) throw GeneralSecurityException("Malformed cipher text")
        // decrypt only looks the key up, so it fails with this message after clearKey or before
        // the first encrypt.
        val key = loadKeyStore().getKey(alias, null) as? SecretKey
            ?: throw GeneralSecurityException("No key for $alias")
        val cipher = Cipher.getInstance(transformation)
        // The IV is read in place from data, starting just after the length byte.
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(GCM_TAG_BITS, data, 1, ivSize))
        // The cipher text runs from after the IV to the end; doFinal throws a
        // GeneralSecurityException when the data doesn't match the key.
        return String(cipher.doFinal(data, 1 + ivSize, data.size - 1 - ivSize), Charsets.UTF_8)
    }

    /**
     * Deletes this cipher's key; values encrypted with it can no longer be read.
     */
    @Throws(GeneralSecurityException::class, IOException::class)
    fun clearKey() {
        // Does nothing when no entry exists under the alias.
        val keyStore = loadKeyStore()
        if (keyStore.containsAlias(alias)) {
            keyStore.deleteEntry(alias)
        }
    }

    // One key per alias for every cache in the process: two threads' first writes must not each make one, or the
    // later key replaces the key that the first value was written with.
    private fun getOrCreateKey(): SecretKey = synchronized(DataCipher::class.java) {
        (loadKeyStore().getKey(alias, null) as? SecretKey) ?: createKey()
    }

    /**
     * generateKey stores the new key in the key store under alias; it is called only while
     * getOrCreateKey holds the lock.
     */
    private fun createKey(): SecretKey {
        val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE)
        generator.init(
            KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setKeySize(keySize)
                .build()
        )
        return generator.generateKey()
    }

    /**
     * A fresh KeyStore object is loaded on every call; load(null) needs no stream for this store.
     */
    private fun loadKeyStore(): KeyStore =
        KeyStore.getInstance(ANDROID_KEY_STORE).apply { load(null) }

    companion object {
        private const val ANDROID_KEY_STORE = "AndroidKeyStore"
        /**
         * decrypt passes this tag length; encrypt leaves the choice to the provider, so the two
         * must agree.
         */
        private const val GCM_TAG_BITS = 128
    }
}

/*
 * Stores string values in SharedPreferences under prefixed keys, encrypting each one with a
 * DataCipher built lazily through Provider.getDataCipher and falling back to plain storage when
 * encryption throws. Writes are staged in one shared editor that putString, remove and clear open
 * on demand, and apply() commits and then discards it, so every batch of mutations must end with
 * apply(). On construction, entries stamped with a different encryption version are decrypted with
 * a DataCipher of that version and rewritten with the current one. Reads try the encrypted key
 * first, then the plain key, and observeString turns change notifications for either key into a
 * conflated Flow.
 */
package com.evtevo.securecache

import android.content.Context
import android.content.SharedPreferences
import com.evtevo.securecache.internal.keystore.DataCipher
import com.lanretro.symlog.SymLog
import java.io.IOException
import java.security.GeneralSecurityException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.callbackFlow

class SecureSharedPreference(
    private val context: Context,
    cacheName: String?,
    private val keyStoreAlias: String
) {
    private val preferences = context.getSharedPreferences(cacheName, Context.MODE_PRIVATE)
    /**
     * Pending batch shared by all mutators; null means no batch is open, and apply() resets it to
     * null after committing.
     */
    private var editor: SharedPreferences.Editor? = null

    /**
     * Lazy, so the current cipher is created only on first encrypt, decrypt or clearKey, not when
     * no data is touched.
     */
    private val cipherLazy = lazy {
        Provider.getDataCipher(context, keyStoreAlias, ENCRYPT_VERSION)
    }
    private val cipher: DataCipher
        get() = cipherLazy.value

    init {
        migrateLegacyData()
    }

    // Re-stores entries written with an older encryption version using the current one.
    private fun migrateLegacyData() {
        // A missing version key reads as 0, so a fresh or unstamped file also goes through
        // migration with a version-0 cipher.
        val encryptVersion = preferences.getInt(KEY_ENCRYPTED, 0)
        if (encryptVersion == ENCRYPT_VERSION) {
            return
        }

        val map = HashMap<String, String?>()
        // Opened here so the putString calls below reuse it and the final apply() commits the
        // rewrite and version stamp together.
        editor = preferences.edit()

        var oldCipher: DataCipher? = null
        // If any entry fails to decrypt, the whole file is cleared. Entries already placed in map
        // are still rewritten below, because an Editor applies clear() before its puts.
        try {
            oldCipher = DataCipher(context, keyStoreAlias, encryptVersion)
            decryptLegacyEntries(oldCipher, map)
        } catch (e: GeneralSecurityException) {
            SymLog.e(TAG, "Failed to decrypt old data. Clearing them", e)
            editor?.clear()
        } catch (e: IOException) {
            SymLog.e(TAG, "Failed to decrypt old data. Clearing them", e)
            editor?.clear()
        } finally {
            // The old cipher's key is cleared whether or not decryption succeeded.
            oldCipher?.clearKey()
        }

        // putString re-encrypts with the current cipher and overwrites the same prefixed key,
        // removing the opposite-prefix form.
        for ((key, value) in map) {
            putString(key, value)
        }
        editor?.putInt(KEY_ENCRYPTED, ENCRYPT_VERSION)
        apply()
    }

    private fun decryptLegacyEntries(oldCipher: DataCipher, map: MutableMap<String, String?>) {
        for ((storageKey, storageValue) in preferences.all) {
            // Only prefixed entries are migrated; the version key and any unprefixed keys are
            // skipped.
            if (storageKey.startsWith(PREFIX_ENCRYPTED) || storageKey.startsWith(PREFIX_PLAIN)) {
                val isEncrypted = storageKey.startsWith(PREFIX_ENCRYPTED)
                val rawValue = if (isEncrypted) {
                    oldCipher.decrypt(storageValue as String?)
                } else {
                    storageValue
                }
                val dataKey = if (isEncrypted) {
                    storageKey.substring(PREFIX_ENCRYPTED.length)
                } else {
                    storageKey.substring(PREFIX_PLAIN.length)
                }
                // For example, "EncryptedContent_token" becomes "token".
                map[dataKey] = rawValue as String?
            }
        }
    }

    private fun encryptedKey(key: String) = "$PREFIX_ENCRYPTED$key"

    private fun plainKey(key: String) = "$PREFIX_PLAIN$key"

    fun apply() {
        // Throws if no batch is pending, so apply() may only follow putString, remove or clear.
        editor!!.apply()
        editor = null

        // The in-memory map already reflects the edit. An empty file means clear() removed
        // everything, including the version key, so the cipher key is dropped too.
        if (preferences.all.isEmpty()) {
            // No data left in this preferences. Clear all the keys.
            try {
                cipher.clearKey()
            } catch (e: GeneralSecurityException) {
                SymLog.e(TAG, "failed to clear keys", e)
            } catch (e: IOException) {
                SymLog.e(TAG, "failed to clear keys", e)
            }
        } else if (!preferences.contains(KEY_ENCRYPTED)) {
            // Entries were written after a clear; stamp the version they were encrypted with.
            preferences.edit().putInt(KEY_ENCRYPTED, ENCRYPT_VERSION).apply()
        }
    }

    /**
     * Only staged; nothing is removed until apply(). Afterward, apply() restamps the version if
     * entries remain.
     */
    fun clear(): SecureSharedPreference {
        if (editor == null) editor = preferences.edit()
        editor?.clear()
        return this
    }

    fun contains(key: String): Boolean {
        return preferences.contains(encryptedKey(key)) || preferences.contains(plainKey(key))
    }

    fun getString(key: String, defValue: String?): String? {
        try {
            // The encrypted form wins if both exist, though putString normally leaves only one.
            if (preferences.contains(encryptedKey(key))) {
                // Data stored in encrypted format.
                val encryptedValue = preferences.getString(encryptedKey(key), "")
                return cipher.decrypt(encryptedValue)
            } else if (preferences.contains(plainKey(key))) {
                // Data stored in plain text format.
                return preferences.getString(plainKey(key), "")
            }
        } catch (e: GeneralSecurityException) {
            SymLog.e(TAG, "Failed to get String.", e)
        } catch (e: IOException) {
            SymLog.e(TAG, "Failed to get String.", e)
        } catch (e: RuntimeException) {
            // Also catches a ClassCastException if the stored value is not a String, so any
            // failure yields defValue.
            SymLog.e(TAG, "Failed to get String.", e)
        }
        return defValue
    }

    /**
     * Emits getString(key, defValue) each time either prefixed form of key changes. When
     * emitSharedPreferenceChangeImmediately is true, no initial value is sent.
     */
    fun observeString(
        key: String,
        defValue: String?,
        emitSharedPreferenceChangeImmediately: Boolean = false
    ): Flow<String?> {
        return callbackFlow {
            val listener =
                SharedPreferences.OnSharedPreferenceChangeListener { _, changeKey ->
                    if (encryptedKey(key) == changeKey ||
                        plainKey(key) == changeKey
                    ) {
                        // trySend does not suspend inside the listener. The conflated buffer keeps
                        // only the newest value for slow collectors.
                        trySend(getString(key, defValue))
                    }
                }

            preferences.registerOnSharedPreferenceChangeListener(listener)

            if (!emitSharedPreferenceChangeImmediately)
                send(
                    getString(
                        key,
                        defValue
                    )
                )

            awaitClose {
                // Unregistering on cancellation releases the listener that this flow holds
                // strongly for as long as it is collected.
                preferences.unregisterOnSharedPreferenceChangeListener(listener)
            }
        }.buffer(Channel.CONFLATED)
    }

    fun putString(key: String, value: String?): SecureSharedPreference {
        var fallbackToPlainStorage = false

        var valueToStore: String? = value
        try {
            valueToStore = cipher.encrypt(value)
        } catch (e: GeneralSecurityException) {
            SymLog.e(TAG, "An exception occurs during encryption. Use alternative solution.", e)
            fallbackToPlainStorage = true
        } catch (e: IOException) {
            SymLog.e(TAG, "An exception occurs during encryption. Use alternative solution.", e)
            fallbackToPlainStorage = true
        } catch (e: RuntimeException) {
            SymLog.e(TAG, "An exception occurs during encryption. Use alternative solution.", e)
            fallbackToPlainStorage = true
        }

        if (editor == null) editor = preferences.edit()
        // Writing one prefix and removing the other keeps exactly one stored form per key.
        if (!fallbackToPlainStorage) {
            editor?.putString(encryptedKey(key), valueToStore)
            editor?.remove(plainKey(key))
        } else {
            editor?.putString(plainKey(key), valueToStore)
            editor?.remove(encryptedKey(key))
        }
        return this
    }

    fun remove(key: String): SecureSharedPreference {
        if (editor == null) editor = preferences.edit()
        // Both forms are removed, since the caller cannot know which one holds the value.
        editor?.run { remove(encryptedKey(key)).remove(plainKey(key)) }
        return this
    }

    companion object {
        private const val KEY_ENCRYPTED = "SsoSecureCacheEncryptVersion"
        private const val PREFIX_PLAIN = "PlainContent_"
        private const val PREFIX_ENCRYPTED = "EncryptedContent_"
        private const val TAG = "SecureSharedPreference"

        /**
         * Compared with the stored version on construction; any mismatch triggers migration.
         */
        const val ENCRYPT_VERSION = 1
    }
}

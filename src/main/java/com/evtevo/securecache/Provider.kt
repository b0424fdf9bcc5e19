package com.evtevo.securecache

import android.content.Context
import com.evtevo.securecache.internal.keystore.DataCipher

/**
 * The {@code SecureCache.Provider} class provides methods to built the components used by the SecureCache SDK
 * like {@link DataCipher}
 */
object Provider {

    /**
     * Returns a {@link DataCipher}
     *
     * @param context Android context from the calling activity or annonymous class
     * @param keyStoreAlias The keystore user alias to link cryptographic keys to the user
     * @param encryptVersion The algorithm to use when encrypting user data
     * @return A working DataCipher given the params
     */
    fun getDataCipher(context: Context, keyStoreAlias: String, encryptVersion: Int) : DataCipher {
        // Each call builds a new DataCipher from the given alias and encryption version; no
        // instance is cached here.
        return DataCipher(context, keyStoreAlias, encryptVersion)
    }

}

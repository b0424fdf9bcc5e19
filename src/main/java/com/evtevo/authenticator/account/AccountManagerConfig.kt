/*
 * Stores account-related settings in shared preferences: trusted public keys, the SSO host name, a
 * machine ID and a user agent. Preferences and the property manager come from Provider and are
 * fetched lazily on first use, while construction initializes PropertyManager. Keys are kept as a
 * set of Base64 strings, so adding and reading them converts in each direction. Setters write in
 * the background with apply.
 */
package com.evtevo.authenticator.account

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import com.lanretro.propertymanager.PropertyManager

class AccountManagerConfig(mCtx: Context) {
    private val context: Context = mCtx

    /**
     * Lazy, so nothing is fetched from Provider until a setting is first read or written.
     */
    private val sharedPrefsLazy = lazy { Provider.get().getSharedPrefs(context) }
    private val propertyManagerLazy = lazy { Provider.get().getPropertyManager() }

    private val propertyManager
        get() = propertyManagerLazy.value
    private val sharedPrefs
        get() = sharedPrefsLazy.value

    init {
        PropertyManager.init(mCtx)
    }


    fun addTrustedPublicKey(pubKeyList: List<ByteArray>) {
        // Copies the stored set before adding, since a set returned by getStringSet must not be
        // modified in place.
        val favKeys = sharedPrefs.getStringSet("TrustedKeys", HashSet<String>())!!.toMutableSet()
        val originalSize = favKeys.size

        for (each in pubKeyList) {
            // Flag 0 is Base64.DEFAULT, which also inserts line breaks; decoding uses the same
            // flag.
            val keyStr = Base64.encodeToString(each, 0)
            favKeys.add(keyStr)
        }

        val updateSize = favKeys.size
        // Duplicates leave the size unchanged, so nothing is written when every key was already
        // stored.
        if (originalSize != updateSize) {
            sharedPrefs.edit().putStringSet("TrustedKeys", favKeys).apply()
        }
    }

    fun getTrustedPublicKeySet(): List<ByteArray> {
        val keyStrSet = sharedPrefs.getStringSet("TrustedKeys", HashSet<String>())!!
        // The order follows the stored set and is not defined; each entry is decoded back to raw
        // bytes.
        val trustedKeySet = ArrayList<ByteArray>(keyStrSet.size)
        for (keyStr in keyStrSet) {
            val key = Base64.decode(keyStr, 0)
            trustedKeySet.add(key)
        }
        return trustedKeySet
    }

    // SSO host name; falls back to the configured CAS host
    var hostName: String
        get() {
            val propertyDefault =
                propertyManager.getProperty("cas.rest.uri.hostname")


            // Precedence is the stored ssoHostName, then the property, then this fixed fallback.
            val defaultHost: String = propertyDefault ?: "https://login.sso-provider.example"

            return sharedPrefs.getString("ssoHostName", defaultHost)!!
        }
        set(hostName) {
            sharedPrefs.edit().putString("ssoHostName", hostName).apply()
        }

    var machineId: String
        get() = sharedPrefs.getString("MachineId", "")!!
        set(value) {
            sharedPrefs.edit().putString("MachineId", value).apply()
        }

    var userAgent: String
        get() = sharedPrefs.getString("UserAgent", propertyManager.userAgent) ?: ""
        set(userAgent) {
            sharedPrefs.edit().putString("UserAgent", userAgent).apply()
        }

    companion object

}

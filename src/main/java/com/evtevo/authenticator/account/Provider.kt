/*
 * Central factory for the account layer's dependencies: the OIDC token store, account manager
 * config, a keystore-backed preference store, plain private preferences and one PropertyManager
 * per Provider instance. The companion keeps a single shared Provider that get() creates lazily
 * and set() replaces; passing null makes the next get() build a fresh default.
 */
package com.evtevo.authenticator.account

import android.content.Context
import android.content.SharedPreferences
import com.evtevo.authenticator.oidctoken.OidcTokens
import com.evtevo.securecache.SecureSharedPreference
import com.lanretro.propertymanager.PropertyManager

open class Provider {
    open fun getOidcTokens(context: Context): OidcTokens = OidcTokens(context)

    fun getAccountManagerConfig(context: Context): AccountManagerConfig =
        AccountManagerConfig(context.applicationContext)

    /**
     * The file name becomes "CrossAppSso_SSOCache", which keeps it apart from the plain
     * "CrossAppSso" preferences returned by getSharedPrefs.
     */
    fun getSecureSharedPreference(context: Context, keyStoreAlias: String): SecureSharedPreference = SecureSharedPreference(
        context,
        PREF_NAME + "_SSOCache",
        keyStoreAlias
    )

    /**
     * Method to get the shared preferences
     * @return shared preferences
     */
    fun getSharedPrefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    fun getPropertyManager(): PropertyManager = propertyManager

    private val propertyManager: PropertyManager = PropertyManager()

    companion object {

        private var instance: Provider? = null

        fun get(): Provider =
            instance ?: Provider().also {
                instance = it
            }

        fun set(provider: Provider?) {
            instance = provider
        }

        const val PREF_NAME: String = "CrossAppSso"
    }
}

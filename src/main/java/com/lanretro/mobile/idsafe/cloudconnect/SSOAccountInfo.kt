/*
 * Keeps the signed-in account type for the whole process. setContext must run first: without a
 * context, getAccountType returns null, setAccountType does nothing and isSSOLoggedIn is false.
 * The type is stored by its constant name in private shared preferences, and the companion lookup
 * maps a provider id to a constant. Each constant also carries its domains and one of three SSO
 * kind strings.
 */
package com.lanretro.mobile.idsafe.cloudconnect

import android.annotation.SuppressLint
import android.content.Context
import com.lanretro.idsc.IdscPreference

/**
 * The signed-in account's type (the sign-in provider), kept in the "SSOAccountInfo" preferences under
 * "SSOAccountType", where SSOAccountInfoProxyUtils listens for it.
 */
@SuppressLint("StaticFieldLeak")
object SSOAccountInfo {

    const val APP_ACCOUNT_SSO = "AppAccountSSO"
    private const val REMOTE_SSO = "RemoteSSO"
    private const val PARTNER_SSO = "PartnerSSO"

    private const val PREFS_NAME = "SSOAccountInfo"
    private const val KEY_ACCOUNT_TYPE = "SSOAccountType"

    private var context: Context? = null

    enum class AccountType(val id: String, val domain: Array<String>, val sso: String) {
        APP_ACCOUNT("app", arrayOf(), APP_ACCOUNT_SSO),
        GOOGLE("google", arrayOf("google.com", "accounts.google.com"), REMOTE_SSO),
        APPLE("apple", arrayOf("apple.com", "appleid.apple.com"), REMOTE_SSO),
        FACEBOOK("facebook", arrayOf("facebook.com"), REMOTE_SSO),
        BT("bt", arrayOf("bt.com"), PARTNER_SSO),
        EE("ee", arrayOf("ee.co.uk"), PARTNER_SSO),
        LENOVO("lenovo", arrayOf("lenovo.com"), PARTNER_SSO);

        companion object {
            /**
             * The type whose id (the token's sign-in provider) matches, ignoring case; null for a
             * null, empty or unknown id.
             */
            @JvmStatic
            fun getAccountType(id: String?): AccountType? {
                if (id.isNullOrEmpty()) return null
                // Either the lowercase id or the constant name matches, so "app" and "APP_ACCOUNT"
                // both give APP_ACCOUNT.
                return values().firstOrNull { it.id.equals(id, ignoreCase = true) || it.name.equals(id, ignoreCase = true) }
            }
        }
    }

    fun setContext(context: Context) {
        this.context = context.applicationContext ?: context
    }

    fun getAccountType(): AccountType? {
        val prefs = context?.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE) ?: return null
        return prefs.getString(KEY_ACCOUNT_TYPE, null)?.let { stored ->
            AccountType.values().firstOrNull { it.name == stored }
        }
    }

    /**
     * A null type removes the stored one.
     */
    fun setAccountType(accountType: AccountType?) {
        val prefs = context?.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE) ?: return
        prefs.edit().putString(KEY_ACCOUNT_TYPE, accountType?.name).apply()
    }

    /**
     * Signed in while the sign-in holds a refresh token.
     */
    fun isSSOLoggedIn(): Boolean {
        if (context == null) return false
        // The token check does not use the context, but a process that never called setContext
        // reports signed out.
        return !IdscPreference.getRefreshToken().isNullOrEmpty()
    }
}

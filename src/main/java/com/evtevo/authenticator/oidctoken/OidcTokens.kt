/*
 * Saves one OidcInfo per alias as JSON in a secure shared preference and exchanges the stored
 * refresh token for fresh tokens. add writes the entry and reads it back, and isOidcTokenValid
 * checks the refresh token against its lifetime since the last refresh. getAccessToken calls
 * refreshToken, merges the reply into the stored entry and reports through AccessTokenCallback.
 * Every read loads the entry again, so this object holds no token state of its own.
 */
package com.evtevo.authenticator.oidctoken

import android.content.Context
import com.lanretro.symlog.SymLog

/**
 * Keeps OIDC tokens in the secure cache, one entry for each alias, and gets access tokens by
 * refreshing them at the token endpoint stored with them.
 */
open class OidcTokens(private val context: Context) {

    /**
     * Answers a refresh of OIDC tokens.
     */
    interface OidcCallback {
        fun onOidcTokensExpired()
        fun onOidcTokensRefreshed(oidcTokenInfo: OidcTokenInfo)
        fun onOidcTokensRequestFailed()
    }

    /**
     * Answers a request for an access token.
     */
    interface AccessTokenCallback {
        fun onOidcAccessTokenSuccess(token: String)
        fun onOidcAccessTokenFailure()
        fun onOidcAccessTokenInvalid()
    }

    /**
     * The alias is passed in to get the preference and is also the key used inside it.
     */
    private fun preference(alias: String) = Provider.instance.getSecureSharedPreference(context, alias)

    /**
     * Parses the stored JSON on every call. Every caller treats a null result as meaning no
     * tokens.
     */
    private fun load(alias: String): OidcInfo? = OidcInfo.fromJson(preference(alias).getString(alias, null))

    private fun store(alias: String, info: OidcInfo) {
        preference(alias).putString(alias, info.toJson()).apply()
    }

    /**
     * Stores the tokens under [alias].
     *
     * @param refreshTokenLifetime how long, in milliseconds, the refresh token can be used.
     * @return whether the tokens were stored.
     */
    fun add(
        alias: String,
        oidcTokenInfo: OidcTokenInfo,
        refreshTokenLifetime: Long,
        configOrTokenEndPoint: String,
        machineId: String,
        userAgent: String?
    ): Boolean {
        // getAccessToken can only renew tokens with a refresh token, so an empty one is refused
        // before anything is written.
        if (oidcTokenInfo.refreshToken.isEmpty()) {
            SymLog.e(MODULE_NAME, "No refresh token to store.")
            return false
        }
        store(alias, OidcInfo(oidcTokenInfo, refreshTokenLifetime, configOrTokenEndPoint, machineId, userAgent))
        // Success is judged by reading the entry back, not by the result of the write.
        return load(alias) != null
    }

    fun remove(alias: String) {
        preference(alias).remove(alias).apply()
    }

    fun getIdToken(alias: String): String? = load(alias)?.getOidcTokenInfo()?.idToken

    fun getRefreshToken(alias: String): String? = load(alias)?.getOidcTokenInfo()?.refreshToken

    /**
     * True while the refresh token stored under [alias] is within its lifetime.
     */
    fun isOidcTokenValid(alias: String): Boolean {
        val info = load(alias) ?: return false
        // Example: a last refresh at 1,000,000 ms with a lifetime of 3,600,000 ms stays valid
        // until just before 4,600,000 ms, and at exactly that time the check fails.
        return info.getOidcTokenInfo().refreshToken.isNotEmpty() &&
                System.currentTimeMillis() - info.oidcTokensLastRefreshTime < info.refreshTokenLifetime
    }

    /**
     * Gets a new access token with the refresh token stored under [alias]; the refreshed tokens
     * replace the stored ones. Tokens that are missing, past their lifetime or refused by the
     * server as expired answer [AccessTokenCallback.onOidcAccessTokenInvalid].
     */
    fun getAccessToken(alias: String, scope: String?, callback: AccessTokenCallback) {
        val info = load(alias)
        // isOidcTokenValid loads the entry a second time. The first load is kept because its
        // endpoint, user agent and machine id are needed for the refresh.
        if (info == null || !isOidcTokenValid(alias)) {
            SymLog.d(MODULE_NAME, "No valid OIDC tokens for $alias")
            callback.onOidcAccessTokenInvalid()
            return
        }
        refreshToken(context, info.getOidcTokenInfo(), info.configOrTokenEndPoint, scope,
            info.userAgent, info.machineId, object : OidcCallback {
                override fun onOidcTokensExpired() {
                    // Tokens the server reports as expired are deleted, so later calls stop at the
                    // validity check instead of asking the server again.
                    remove(alias)
                    callback.onOidcAccessTokenInvalid()
                }

                override fun onOidcTokensRefreshed(oidcTokenInfo: OidcTokenInfo) {
                    val old = info.getOidcTokenInfo()
                    // A token endpoint may leave out the tokens it does not rotate.
                    if (oidcTokenInfo.refreshToken.isEmpty()) oidcTokenInfo.refreshToken = old.refreshToken
                    if (oidcTokenInfo.idToken.isEmpty()) oidcTokenInfo.idToken = old.idToken
                    // Storing info keeps the endpoint, machine id, user agent and lifetime that
                    // add saved, and replaces only the tokens.
                    info.setOidcTokenInfo(oidcTokenInfo)
                    store(alias, info)
                    callback.onOidcAccessTokenSuccess(oidcTokenInfo.accessToken)
                }

                override fun onOidcTokensRequestFailed() {
                    // A failed request leaves the stored tokens untouched, so the caller can try
                    // again.
                    callback.onOidcAccessTokenFailure()
                }
            })
    }

    companion object {
        private const val MODULE_NAME = "auth.OidcTokens"

        /**
         * Refreshes [oldTokens] at the token endpoint (or the endpoint named by the OIDC
         * configuration at [configOrTokenEndPoint]).
         */
        @JvmStatic
        fun refreshToken(
            context: Context,
            oldTokens: OidcTokenInfo,
            configOrTokenEndPoint: String,
            scope: String?,
            userAgent: String?,
            machineId: String?,
            callback: OidcCallback
        ) {
            val builder = Provider.instance.getOidcBuilder(context, configOrTokenEndPoint)
                .userAgent(userAgent)
                .scope(scope)
            // userAgent and scope are passed on even when null, while machineId is set only when
            // one is given.
            if (machineId != null) builder.machineId(machineId)
            builder.build(context.packageName, oldTokens).refreshToken(callback)
        }
    }
}

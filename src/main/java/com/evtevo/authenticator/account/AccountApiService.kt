/*
 * Exposes the current single-sign-on account over RPC. The service takes its trusted public keys
 * from the stored set in AccountManagerConfig and registers one handler. getSSOAccount reads the
 * account and tokens from AccountManager.getInstance() and answers with them as one JSON bundle.
 */
package com.evtevo.authenticator.account

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.evtevo.authenticator.oidctoken.OidcTokenInfo
import com.lanretro.rpc.RpcService
import com.lanretro.symlog.SymLog

class AccountApiService : RpcService() {

    protected override fun getTrustedPublicKeys(): List<ByteArray> {
        return Provider.get().getAccountManagerConfig(this).getTrustedPublicKeySet()
    }

    protected override fun getApiHandlers(): List<Any> {
        return mutableListOf(ApiHandler())
    }

    internal class ApiHandler {
        @RpcService.Api(name = API_GET_SSO_ACCOUNT)
        fun getSSOAccount(args: JsonArray, apiResponse: RpcService.ApiResponse) {
            val am = AccountManager.getInstance()
            // Absent tokens become empty strings, so the token info is always present but fails
            // isValid when the refresh token is missing.
            val oidcTokenInfo = OidcTokenInfo(
                am.idToken ?: "",
                am.refreshToken ?: ""
            )
            val account = am.accountFlow.value

            SymLog.d("auth.AccountManager", "AccountApiService accountGuid:${account?.accountGuid}")

            // Plain Gson is used here, so the account, which may be null, is serialized by
            // reflection with its SerializedName keys rather than by AccountTypeAdapter.
            apiResponse.onResponse(
                0,
                Gson().toJsonTree(AccountAndTokenBundle(account, oidcTokenInfo)),
                true
            )
        }

    }

    companion object {
        const val API_GET_SSO_ACCOUNT = "getSSOAccount"
    }

}

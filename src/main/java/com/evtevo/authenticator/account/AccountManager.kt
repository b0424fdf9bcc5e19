/*
 * Keeps the app's signed-in account and collects accounts shared by other installed apps for
 * single sign-on. A singleton made by init holds a state flow that is seeded asynchronously from
 * secure preferences. saveAccount and clearAccount write the preferences and the token store, then
 * update that flow. queryAccounts finds bindable services in other packages, and
 * queryServiceAccounts calls each one over RPC. addValidBundle gathers valid account and token
 * pairs, with no duplicates, until the last reply arrives; queryAccountAccessToken then refreshes
 * an access token from the first pair.
 */
package com.evtevo.authenticator.account

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Build
import android.text.TextUtils
import androidx.annotation.MainThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonSyntaxException
import com.evtevo.authenticator.oidctoken.OidcTokenInfo
import com.evtevo.authenticator.oidctoken.OidcTokens
import com.lanretro.rpc.RpcClient
import com.lanretro.symlog.SymLog
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

open class AccountManager(private val mContext: Context) {

    companion object {
        private const val TAG = "auth.AccountManager"

        /**
         * Calling getInstance before init throws UninitializedPropertyAccessException, because
         * this is a lateinit property.
         */
        internal lateinit var sInstance: AccountManager

        @JvmStatic
        fun getInstance(): AccountManager = sInstance

        @JvmStatic
        @MainThread
        fun init(context: Context) {
            // Repeated init calls keep the first instance and ignore the context they pass.
            if (!Companion::sInstance.isInitialized) {
                sInstance = AccountManager(context)
            }
        }
    }

    /**
     * Both dependencies are read once, at construction, from Provider.
     */
    private val config = Provider.get().getAccountManagerConfig(mContext)
    private val propertyManager = Provider.get().getPropertyManager()

    /**
     * Holds null until loadStoredAccount finishes, when no account is stored, and after
     * clearAccount.
     */
    private val accountState = MutableStateFlow<Account?>(null)

    init {
        // The load runs after construction returns, so a reader that checks account right away can
        // see null before the stored value arrives.
        GlobalScope.launch(Dispatchers.Main) {
            accountState.value = loadStoredAccount()
        }
    }

    /**
     * Adds nothing, and only logs, when the code is not SUCCESS, the response is null, the JSON
     * fails to parse or the bundle fails isValid.
     */
    private fun addValidBundle(
        returnList: MutableList<Pair<Account, OidcTokenInfo>>,
        code: Int,
        response: JsonElement?
    ) {
        if (code != ErrorCode.SUCCESS) {
            SymLog.v(TAG, "Failed to get response: $code")
            return
        }

        if (response == null) {
            SymLog.w(TAG, "Unknown response.")
            return
        }

        try {
            SymLog.d(TAG, "Received data.")
            val accountAndTokenBundle = Gson().fromJson<AccountAndTokenBundle>(
                response,
                AccountAndTokenBundle::class.java
            )
            if (accountAndTokenBundle.isValid(propertyManager)) {
                SymLog.d(TAG, "Received accountAndTokenBundle is valid")
                // Accounts are keyed by accountGuid, so when two services return the same guid,
                // the reply processed first is kept.
                if (returnList.find { it.first.accountGuid == accountAndTokenBundle.account!!.accountGuid } == null) {
                    returnList.add(
                        Pair(
                            accountAndTokenBundle.account!!,
                            accountAndTokenBundle.oidcTokenInfo!!
                        )
                    )
                    SymLog.d(TAG, "Valid accountAndTokenBundle added")
                } else {
                    SymLog.d(TAG, "Bundle already added.")
                }
            } else {
                SymLog.d(TAG, "Received accountAndTokenBundle is NOT valid")
            }
        } catch (e: JsonSyntaxException) {
            SymLog.d(TAG, "Error on Json.", e)
        }
    }

    private fun queryServiceAccounts(
        resolveInfoList: List<ResolveInfo>,
        onAccountListQueried: (List<Pair<Account, OidcTokenInfo>>) -> Unit
    ) {
        // This one list is filled by every service's callback and handed to onAccountListQueried
        // at the end.
        val returnList = mutableListOf<Pair<Account, OidcTokenInfo>>()

        // With no services, the callback runs at once with an empty list.
        if (resolveInfoList.isEmpty()) {
            onAccountListQueried(returnList)
            return
        }

        // Counts the pending responses so the callback runs once every service has answered.
        val counter = AtomicInteger(resolveInfoList.size)

        resolveInfoList.forEach {
            // Setting both the package and the class makes the intent explicit, so it binds
            // exactly the resolved service.
            val intent = Intent("rpc.intent.action.RPC_SERVICE_BIND")
                .setPackage(it.serviceInfo.packageName)
                .addCategory("rpc.intent.category.CROSS_APP_SSO")
                .setClassName(it.serviceInfo.packageName, it.serviceInfo.name)

            val client = RpcClient.Builder(mContext)
                .setService(intent)
                .setTrustedPublicKeys(config.getTrustedPublicKeySet())
                .build()

            // Each reply decrements the counter, and only the reply that brings it to zero
            // delivers the list. With three services the counter goes 3→2→1→0, and only the third
            // reply calls onAccountListQueried.
            client.callApi({ code, response, _ ->
                SymLog.v(TAG, "Response code: $code")
                addValidBundle(returnList, code, response)
                if (counter.decrementAndGet() <= 0) {
                    onAccountListQueried(returnList)
                }
                // The client is disconnected only after its reply has been handled.
                client.disconnect()
            }, "getSSOAccount")
        }
    }

    /**
     * Runs on the IO dispatcher and returns null when the key is missing, the stored string is
     * null or empty, or the JSON fails to parse.
     */
    private suspend fun loadStoredAccount(): Account? {
        return withContext(Dispatchers.IO) {
            val prefs = Provider.get().getSecureSharedPreference(
                mContext,
                Preferences.FILE_NAME
            )

            if (prefs.contains(Preferences.ACCOUNT)) {
                // A null value becomes an empty string, so the empty branch below covers both
                // cases.
                val accountStr = prefs.getString(Preferences.ACCOUNT, null) ?: ""
                if (!TextUtils.isEmpty(accountStr)) {
                    try {
                        Account.fromJson(accountStr)
                    } catch (e: JsonSyntaxException) {
                        SymLog.e(TAG, "Failed to convert the account.")
                        null
                    }
                } else {
                    SymLog.e(TAG, "Failed to get the account.")
                    null
                }
            } else {
                null
            }
        }
    }

    @Deprecated("Use accountFlow instead")
    val account: Account?
        get() = accountState.value

    @Deprecated("Use accountFlow instead")
    val accountLiveData: LiveData<Account?>
        get() = accountState.asLiveData()

    /**
     * Open so that subclasses can supply another flow.
     */
    open val accountFlow: StateFlow<Account?>
        get() = accountState

    /**
     * Each of these getters goes to the token store again on every read, using the fixed alias.
     */
    val idToken: String?
        get() = Provider.get().getOidcTokens(mContext).getIdToken(Preferences.OIDC_TOKEN_ALIAS)
    val refreshToken: String?
        get() = Provider.get().getOidcTokens(mContext).getRefreshToken(Preferences.OIDC_TOKEN_ALIAS)
    val isOidcTokenValid: Boolean
        get() = Provider.get().getOidcTokens(mContext).isOidcTokenValid(Preferences.OIDC_TOKEN_ALIAS)

    @MainThread
    open fun getAccessToken(scope: String?, callback: OidcTokens.AccessTokenCallback) {
        SymLog.d(TAG, "getAccessToken, scope: $scope")
        // The request is passed to the token store under the fixed alias, along with the caller's
        // callback.
        Provider.get().getOidcTokens(mContext).getAccessToken(Preferences.OIDC_TOKEN_ALIAS, scope, callback)
    }

    @MainThread
    fun queryAccountAccessToken(
        configOrTokenEndPoint: String,
        scope: String?,
        callback: OidcTokens.AccessTokenCallback
    ) {
        // Only the first pair is used, and pairs come in the order the replies arrived. A refresh
        // that finds the tokens expired maps to onOidcAccessTokenInvalid, a successful refresh
        // passes its access token to onOidcAccessTokenSuccess, and a failed request maps to
        // onOidcAccessTokenFailure.
        queryAccounts { accountTokenPairList ->
            SymLog.d(
                TAG, "Query other app accounts, " +
                        "Accounts found: ${accountTokenPairList.size}"
            )
            if (accountTokenPairList.isNotEmpty()) {
                SymLog.d(
                    TAG, "Request a new access token with the shared refresh token " +
                            "from other trusted Norton Apps"
                )
                OidcTokens.refreshToken(
                    mContext, accountTokenPairList[0].second,
                    configOrTokenEndPoint, scope, config.userAgent, config.machineId, object :
                        OidcTokens.OidcCallback {
                        override fun onOidcTokensExpired() {
                            SymLog.d(TAG, "getAccessToken.onOidcTokensExpired: Oidc token is Expired")
                            callback.onOidcAccessTokenInvalid()
                        }

                        override fun onOidcTokensRefreshed(oidcTokenInfo: OidcTokenInfo) {
                            SymLog.d(
                                TAG, "getAccessToken.onOidcTokensRefreshed: " +
                                        "oidc tokens refreshed"
                            )
                            callback.onOidcAccessTokenSuccess(oidcTokenInfo.accessToken)
                        }

                        override fun onOidcTokensRequestFailed() {
                            SymLog.d(
                                TAG, "getAccessToken.onOidcTokensRequestFailed: Oidc token " +
                                        "refresh request failed"
                            )
                            callback.onOidcAccessTokenFailure()
                        }
                    }
                )
            } else {
                // No shared account was found, so the caller gets a failure with no network
                // request made.
                callback.onOidcAccessTokenFailure()
            }
        }
    }

    /**
     * Query accounts from all the registered available services.
     * @param onAccountListQueried The callback function to get the result asynchronously.
     */
    @MainThread
    fun queryAccounts(onAccountListQueried: (List<Pair<Account, OidcTokenInfo>>) -> Unit) {
        val intent = Intent("rpc.intent.action.RPC_SERVICE_BIND")
            .addCategory("rpc.intent.category.CROSS_APP_SSO")

        // API 33 and newer use the ResolveInfoFlags overload; older versions use the int overload.
        // Both pass no flags.
        val resolveInfoList = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            mContext.packageManager.queryIntentServices(intent, 0)
        } else {
            mContext.packageManager.queryIntentServices(
                intent,
                PackageManager.ResolveInfoFlags.of(0)
            )
        }

        // Returns an empty list at once when nothing resolves.
        if (resolveInfoList.isEmpty()) {
            SymLog.v(TAG, "No available service found.")
            onAccountListQueried(mutableListOf())
            return
        }

        SymLog.v(TAG, "Found services: ${resolveInfoList.size}")

        // Skip the service exposed by this app itself
        val trustedResolveInfoList = mutableListOf<ResolveInfo>().apply {
            resolveInfoList.forEach {
                if (mContext.applicationContext.packageName != it.serviceInfo.packageName) {
                    add(it)
                }
            }
        }

        queryServiceAccounts(trustedResolveInfoList, onAccountListQueried)
    }

    /**
     * The account JSON is saved on the IO dispatcher with apply, which writes to disk
     * asynchronously. The tokens are then added and the state is set to the account. The return
     * value reports only whether the tokens were stored, and the state changes even when it is
     * false.
     */
    suspend fun saveAccount(account: Account, oidcTokenInfo: OidcTokenInfo): Boolean {
        SymLog.d(TAG, "Save account.")
        withContext(Dispatchers.IO) {
            Provider.get().getSecureSharedPreference(
                mContext,
                Preferences.FILE_NAME
            ).putString(
                Preferences.ACCOUNT,
                account.toJson()
            ).apply()
        }

        // The token endpoint is built from config.hostName plus a fixed path.
        val oidcIsStored = Provider.get().getOidcTokens(mContext).add(
            Preferences.OIDC_TOKEN_ALIAS,
            oidcTokenInfo, 1814400000L,
            config.hostName + "/sso/oidc1/tokens", config.machineId, config.userAgent
        )
        accountState.value = account
        return oidcIsStored
    }

    /**
     * Tokens are removed first. Then every key in the preferences file is cleared, not just the
     * account, and finally the state becomes null.
     */
    suspend fun clearAccount() {
        SymLog.d(TAG, "clearing account.")
        Provider.get().getOidcTokens(mContext).remove(Preferences.OIDC_TOKEN_ALIAS)
        withContext(Dispatchers.IO) {
            Provider.get().getSecureSharedPreference(
                mContext,
                Preferences.FILE_NAME
            ).clear().apply()
        }

        accountState.value = null
    }

    private object ErrorCode {
        /**
         * Only code 0 counts as a successful RPC reply in addValidBundle.
         */
        const val SUCCESS = 0
    }

    /**
     * The file name and the account key are shared by loadStoredAccount, saveAccount and
     * clearAccount. The token alias is used for every token store call.
     */
    private object Preferences {
        const val FILE_NAME = "com.lanretro.crossappsso.AccountManager"
        const val ACCOUNT = "Account"
        const val OIDC_TOKEN_ALIAS = "com.lanretro.crossappsso.AccountManager.oidcToken"
    }
}

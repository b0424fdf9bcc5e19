/*
 * Keeps the per-user session state of the app in one process-wide object: a private
 * SharedPreferences file, a stored Account with its OIDC tokens, and access-token retrieval.
 * setContext must run first, because it loads the stored account, initialises AccountManager and
 * the rate limiter, and every other accessor depends on them. Setters replace the Account with a
 * copy and save it on an IO coroutine scope, so stored state trails the call. Many preference keys
 * include the account guid from getNaGuid. Access tokens come from the vault interface, a cache or
 * one shared AccountManager request that several callers can wait on.
 */
package com.lanretro.idsc

import android.annotation.SuppressLint
import android.content.Context
import android.content.Context.MODE_PRIVATE
import android.content.SharedPreferences
import android.os.Build
import android.text.TextUtils
import android.util.Log
import androidx.annotation.VisibleForTesting
import com.auth0.android.jwt.DecodeException
import com.auth0.android.jwt.JWT
import com.google.common.base.Strings
import com.google.gson.JsonSyntaxException
import com.pritario.telemetry.Telemetry
import com.evtevo.authenticator.account.Account
import com.evtevo.authenticator.account.AccountManager
import com.evtevo.authenticator.account.AccountManagerConfig
import com.evtevo.authenticator.account.Provider
import com.evtevo.authenticator.oidctoken.OidcTokenInfo
import com.evtevo.authenticator.oidctoken.OidcTokens
import com.lanretro.android.mid.FingerprintManager
import com.lanretro.idsc.exception.AuthExpireException
import com.lanretro.idsc.exception.RatingThresholdException
import com.lanretro.idsc.exception.UnableToRetrieveAccessTokenException
import com.lanretro.mobile.idsc.shared.util.Utils
import com.lanretro.util.IdscUtils
import com.lanretro.util.RatingThreshold
import com.lanretro.vault.NAInterface
import com.lanretro.vault.VaultManager
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.io.IOException
import java.net.MalformedURLException
import java.net.URL
import java.util.Date
import java.util.Locale
import java.util.concurrent.CountDownLatch

@SuppressLint("StaticFieldLeak")
object IdscPreference {
    private val tag: String = IdscPreference::class.java.simpleName
    private const val PREFS_NAME: String = "idsc.prefs"
    /**
     * Stays null until setContext. ensureContext throws a NullPointerException while it is null,
     * so every preference accessor fails before setContext.
     */
    private var appContext: Context? = null
    /**
     * This is a lateinit field that only setContext assigns. If getAccountAccessToken runs before
     * setContext, reading it throws UninitializedPropertyAccessException.
     */
    private lateinit var mRetrieveSTRatingThreshold: RatingThreshold
    @VisibleForTesting
    lateinit var accountManager: AccountManager
    /**
     * persistAccount and setRefreshToken change this object in place, and clearAccount replaces
     * it. These writes run on the IO scope as well as on the caller's thread.
     */
    private lateinit var oidcTokenInfo: OidcTokenInfo
    /**
     * Account values are never edited in place. Each setter builds a new Account that copies the
     * unchanged fields and then assigns it here.
     */
    private var account: Account? = null
    /**
     * Holds the last non-empty token from the vault or from a successful OIDC request.
     * getAccessToken returns this value after its latch is released.
     */
    private var cachedAccessToken: String? = ""
    private const val KEY_SSO_REDIRECT_URI = "sso_redirect_uri"
    const val maxIncorrectPINLoginAttempts = 5


    /**
     * In the paths shown here, each registered callback gets one call, either onSuccess or
     * onFailure.
     */
    interface AccessTokenCallBack {

        fun onSuccess(token: String)

        fun onFailure(exception: Exception)
    }

    /**
     * Merges the two outcomes into one call: a token with a null exception, or a null token with
     * an exception.
     */
    interface AccessTokenRefreshCallBack {
        fun onResult(token: String?, exception: Exception?)
    }

    /**
     * The key ends with the account guid, so each account has its own count, which defaults to 0.
     * getNaGuid can throw when the account has no guid and the vault interface is null.
     */
    fun getPasswordFailCount(): Int {
        ensureContext()
        return appContext!!.getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
            .getInt("password_fail_count" + getNaGuid(), 0)
    }

    fun setPasswordFailCount(passwordFailCount: Int) {
        putPreference("password_fail_count" + getNaGuid(), passwordFailCount)
    }

    /**
     * This is the parent job of scope. Cancelling it cancels every pending account save launched
     * below.
     */
    val job: CompletableJob = Job()
    private val scope = CoroutineScope(Dispatchers.IO + job)

    private fun ensureContext() {
        if (appContext == null) {
            throw NullPointerException("Context is null. Please setContext(Context) first.")
        }
    }

    private fun ensureNaInterface(naInterface: NAInterface?) {
        if (naInterface == null) {
            throw NullPointerException("NAInterface is not initilized!")
        }
    }

    /**
     * Reads the account JSON from a secure preference file. It returns null when the key is
     * missing or empty, or when the JSON cannot be parsed, and the caller then falls back to a
     * blank Account.
     */
    private fun readStoredAccount(context: Context): Account? {
        val preferences =
            Provider.get().getSecureSharedPreference(context, "com.lanretro.crossappsso.AccountManager")
        if (preferences.contains("Account")) {
            val accountString = preferences.getString("Account", null) ?: ""
            if (!TextUtils.isEmpty(accountString)) {
                try {
                    return Account.fromJson(accountString)
                } catch (exception: JsonSyntaxException) {
                    Log.e("AccountManager.TAG", "Failed to convert the account.")
                }
            }
        }
        return null
    }

    private fun <T> putPreference(key: String?, value: T) {
        ensureContext()
        val sharedPreferences: SharedPreferences =
            appContext!!.getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        // Only String, Long, Boolean and Int values can be stored. A null value removes the key.
        // Any other type throws.
        when (value) {
            null -> editor.remove(key)
            is String -> editor.putString(key, value as String)
            is Long -> editor.putLong(key, value as Long)
            is Boolean -> editor.putBoolean(key, value as Boolean)
            is Int -> editor.putInt(key, value as Int)
            else -> throw RuntimeException("TODO: add type support")
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // an immediate getter sees the new value.
        editor.apply()
    }

    /**
     * The session expire time is reset to -1 at once. The account is wiped later in the
     * background: blank token info and a blank Account are saved first, then
     * AccountManager.clearAccount runs.
     */
    @JvmStatic
    fun clearAccount() {
        setSessionExpireTime(-1)
        scope.launch {
            oidcTokenInfo = OidcTokenInfo()
            account = Account("", "", "", "", "", Date())
            account?.let {
                accountManager.saveAccount(it, oidcTokenInfo)
            }
            accountManager.clearAccount()
        }
    }

    // Refreshes the stored tokens and saves the current account in the background.
    private fun persistAccount() {
        scope.launch {
            // Reads the id token again from AccountManager. The refresh token is only overwritten
            // when it is non-empty, so a missing refresh token does not blank out the stored one.
            oidcTokenInfo.idToken = getIdToken() ?: ""
            getRefreshToken()?.let {
                if (it.isNotEmpty()) {
                    oidcTokenInfo.refreshToken = it
                }
            }
            account?.let {
                accountManager.saveAccount(it, oidcTokenInfo)
            }
        }
    }

    /**
     * If account is null nothing is replaced, but persistAccount still runs and saves nothing.
     */
    fun saveIdp(idp: String) {
        account?.run {
            account = Account(userName, accountGuid, firstName, lastName, idp, lastLoginDate)
        }
        persistAccount()
    }

    /**
     * Reads the "remote_login_idp" claim. If the claim is missing, nothing is saved and the vault
     * account type is left unchanged.
     */
    private fun saveIdpFromToken(accessToken: String?) {
        try {
            // A null token is ignored, as is an undecodable token.
            val accessTokenJwt = JWT(accessToken ?: return)
            val idp: String? = accessTokenJwt.getClaim("remote_login_idp").asString()
            idp?.let { nonNullIdp ->
                saveIdp(nonNullIdp)
                VaultManager.getInstance().naInterface?.setAccountType(nonNullIdp)
            }
        } catch (_: DecodeException) {
        }
    }

    /**
     * Order matters here. AccountManager.init must run before getInstance, and accountManager must
     * be assigned before getRefreshToken and getIdToken read from it.
     */
    @JvmStatic
    @SuppressLint("StaticFieldLeak")
    fun setContext(context: Context) {
        IdscPreference.appContext = context
        mRetrieveSTRatingThreshold = RatingThreshold()
        AccountManager.init(context)
        accountManager = AccountManager.getInstance()
        oidcTokenInfo = OidcTokenInfo()
        account = readStoredAccount(context)
            ?: Account("", "", "", "", "", Date())
        oidcTokenInfo.refreshToken = getRefreshToken() ?: ""
        oidcTokenInfo.idToken = getIdToken() ?: ""
        var idscHost: String
        try {
            val ssoUrl: URL = URL(IdscProperties.getSsoURL())
            idscHost = String.format(
                "%s://%s",
                ssoUrl.protocol,
                ssoUrl.authority + ssoUrl.path
            )
        } catch (e: MalformedURLException) {
            Log.e(tag, "Incorrect URL format :" + e.message)
            // A malformed SSO URL is only logged, and this fixed host is used instead.
            idscHost = "https://login.sso.example"
        }
        val config = AccountManagerConfig(context)
        config.hostName = idscHost
        config.machineId = FingerprintManager.getInstance().getMid().toString()
        config.userAgent = IdscUtils.getUserAgent()
    }

    /**
     * The new guid also sets lastLoginDate to now. Telemetry adds the device model to, or removes
     * it from, "Connected Devices" depending on whether the guid is empty, and identify is called
     * even with an empty guid.
     */
    @JvmStatic
    fun setNaGuid(guid: String) {
        account?.run {
            account = Account(userName, guid, firstName, lastName, idp, Date())
        }
        persistAccount()
        if (guid.isNotEmpty()) {
            Telemetry.union("Connected Devices", Build.MODEL)
        } else {
            Telemetry.remove("Connected Devices", Build.MODEL)
        }
        Telemetry.identify(guid)
    }

    /**
     * Lowercasing with Locale.ROOT gives the same result on every device locale. For example,
     * "User@Mail" becomes "user@mail". lastLoginDate is kept unchanged.
     */
    @JvmStatic
    fun setNA(na: String) {
        IdscPreference.account?.let {
            IdscPreference.account =
                Account(
                    na.lowercase(Locale.ROOT),
                    it.accountGuid,
                    it.firstName,
                    it.lastName,
                    it.idp,
                    it.lastLoginDate
                )
        }
        persistAccount()
    }

    /**
     * Uses the stored guid, or asks the vault interface when that guid is null or empty. It throws
     * a NullPointerException when account is null, or when the fallback is needed and the vault
     * interface is missing.
     */
    @JvmStatic
    fun getNaGuid(): String {
        ensureContext()
        var accountGuid = IdscPreference.account!!.accountGuid
        if (Strings.isNullOrEmpty(accountGuid)) {
            val naInterface = VaultManager.getInstance().naInterface
            ensureNaInterface(naInterface)
            accountGuid = naInterface!!.getNAGuid()
        }
        return accountGuid
    }

    /**
     * Follows the same fallback and throwing rules as getNaGuid, but for the user name.
     */
    @JvmStatic
    fun getNA(): String {
        ensureContext()
        var userName = IdscPreference.account!!.userName
        if (Strings.isNullOrEmpty(userName)) {
            val naInterface = VaultManager.getInstance().naInterface
            ensureNaInterface(naInterface)
            userName = naInterface!!.getNA()
        }
        return userName
    }

    /**
     * The key is the guid lowercased with the default locale, so the same guid can map to
     * different keys under different locales.
     */
    @JvmStatic
    fun setNaAndUserIdPair(userId: Long) {
        putPreference("na_oid_pair_" + getNaGuid().lowercase(Locale.getDefault()), userId)
    }

    /**
     * Returns -1 when no user id has been stored.
     */
    @JvmStatic
    fun getUserId(): Long {
        ensureContext()
        return appContext!!.getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getLong("na_user_id", -1)
    }

    @JvmStatic
    fun setUserId(userId: Long) {
        putPreference("na_user_id", userId)
    }

    /**
     * First asks the vault interface. Only if that yields nothing does it block the caller until
     * getAccountAccessToken reports back, then return cachedAccessToken or throw if it is still
     * empty.
     */
    @JvmStatic
    @Throws(UnableToRetrieveAccessTokenException::class)
    fun getAccessToken(): String? {
        val naInterface = VaultManager.getInstance().naInterface
        ensureNaInterface(naInterface)
        val accessToken = naInterface?.getAccessToken()
        if (!accessToken.isNullOrEmpty()) {
            IdscPreference.cachedAccessToken = accessToken
            return accessToken
        }
        // Calling from the main thread is only logged. The call still blocks below.
        if (Thread.currentThread() == appContext!!.mainLooper.thread) {
            Log.e(tag, "getAccessToken() : call from main thread")
        }
        // Blocks the calling thread until the token request completes
        val latch = CountDownLatch(1)
        this.getAccountAccessToken(object : AccessTokenCallBack {
            override fun onFailure(exception: Exception) {
                Log.e(tag, "getAccessToken() : Get access token failed")
                Log.e(tag, " " + exception.message)
                exception.printStackTrace()
                latch.countDown()
            }

            override fun onSuccess(token: String) {
                Log.d(tag, "getAccessToken() : Get access token success")
                latch.countDown()
            }
        })
        try {
            Log.d(tag, "getAccessToken() : Waiting for the callback")
            // await has no timeout and returns once either callback counts down. If it is
            // interrupted, the exception is printed and the cache check still runs.
            latch.await()
            Log.d(tag, "getAccessToken() : Callback received")
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        if (IdscPreference.cachedAccessToken.isNullOrEmpty()) {
            throw UnableToRetrieveAccessTokenException("Unable to retrieve access token")
        }
        return IdscPreference.cachedAccessToken
    }

    @JvmStatic
    fun getAccountAccessToken(accessTokenCallback: AccessTokenCallBack) {
        // The rate limiter is checked first. When it refuses, the failure callback is invoked, and
        // nothing else is done.
        if (!mRetrieveSTRatingThreshold.rate()) {
            Log.e(tag, "Get Access Token Threshold Reached")
            val reason = String.format(
                "Get Access Token Threshold Reached: %d",
                mRetrieveSTRatingThreshold.threshold
            )
            accessTokenCallback.onFailure(RatingThresholdException(reason))
            return
        }
        // After the rate check passes, the token cache is tried before any network request.
        val accessToken = IdscAccessTokenCache.getCachedAccessToken()
        if (!accessToken.isNullOrEmpty()) {
            Log.d(tag, "Providing Access token from cache")
            accessTokenCallback.onSuccess(accessToken)
            return
        }
        Log.d(tag, "Access token cache expired, fetching new....")
        // A new manager is created on each call, but the set of waiting callbacks lives in its
        // companion object, so all instances share one queue.
        GetAccessTokenManager().getAccessToken(accessTokenCallback)
    }

    /**
     * When Utils.isOnline reports offline, the result is an IOException("Device Offline"), and
     * neither the rate limiter nor the cache is touched.
     */
    fun getAccountAccessToken(accessTokenRefreshCallBack: AccessTokenRefreshCallBack) {
        if (Utils.isOnline(appContext)) {
            this.getAccountAccessToken(
                object : AccessTokenCallBack {
                    override fun onSuccess(token: String) {
                        accessTokenRefreshCallBack.onResult(token, null)
                    }

                    override fun onFailure(exception: Exception) {
                        accessTokenRefreshCallBack.onResult(null, exception)
                    }
                }
            )
        } else {
            accessTokenRefreshCallBack.onResult(null, IOException("Device Offline"))
        }
    }

    @VisibleForTesting
    class GetAccessTokenManager {
        companion object {
            // Callbacks waiting for the single in-flight token request
            private val callbacks: MutableSet<AccessTokenCallBack> = HashSet()
        }

        @VisibleForTesting
        @Synchronized
        fun getAccessToken(callBack: AccessTokenCallBack) {
            synchronized(callbacks) {
                callbacks.add(callBack)
                if (callbacks.size > 1) {
                    Log.d(
                        tag,
                        "Already access token request is in progress, adding request to callback queue"
                    )
                    return
                }
            }
            accountManager.getAccessToken(
                "openid email idsc_read idsc_write open_web_session",
                object : OidcTokens.AccessTokenCallback {
                    override fun onOidcAccessTokenSuccess(token: String) {
                        // An empty token counts as a failure, so every waiting callback gets an
                        // IOException.
                        if (token.isEmpty()) {
                            Log.e(tag, "Empty Access Token")
                            sendFailureResponse(IOException())
                            return
                        }
                        // cachedAccessToken is set before the callbacks are notified, so a thread
                        // blocked in getAccessToken finds it once its latch is released.
                        IdscPreference.cachedAccessToken = token
                        IdscAccessTokenCache.setAccessToken(token)
                        sendSuccessResponse(token)
                        // The idp is read from the id token only after all waiting callers have
                        // been answered.
                        saveIdpFromToken(accountManager.idToken)
                        Log.d(tag, "onOidcAccessTokenSuccess")
                    }

                    override fun onOidcAccessTokenFailure() {
                        Log.e(tag, "Failed to retrive the Access Token")
                        sendFailureResponse(IOException())
                    }

                    // An invalid token sends the auth-expire broadcast first, then fails every
                    // waiting callback with AuthExpireException.
                    override fun onOidcAccessTokenInvalid() {
                        IdscUtils.sendBroadCast(
                            appContext!!,
                            "com.lanretro.idsafe.authexpire.message",
                            "getAccessToken call failed, Invalid oidc AccessToken"
                        )
                        sendFailureResponse(
                            AuthExpireException("getAccessToken call failed, Invalid oidc AccessToken")
                        )
                        Log.e(tag, "Auth Exception : Invalid AccessToken")
                    }
                })
        }

        /**
         * Each callback is removed after it is called. Exceptions thrown by a callback are
         * swallowed so the callbacks after it are still notified.
         */
        @VisibleForTesting
        @Synchronized
        fun sendFailureResponse(e: Exception) {
            synchronized(callbacks) {
                val iterator: MutableIterator<AccessTokenCallBack> = callbacks.iterator()
                while (iterator.hasNext()) {
                    val accessTokenCallback: AccessTokenCallBack = iterator.next()
                    try {
                        accessTokenCallback.onFailure(e)
                    } catch (_: Exception) {
                    }
                    iterator.remove()
                }
            }
        }

        @VisibleForTesting
        @Synchronized
        fun sendSuccessResponse(token: String) {
            synchronized(callbacks) {
                val iterator: MutableIterator<AccessTokenCallBack> = callbacks.iterator()
                while (iterator.hasNext()) {
                    val accessTokenCallback: AccessTokenCallBack = iterator.next()
                    try {
                        accessTokenCallback.onSuccess(token)
                    } catch (_: Exception) {
                    }
                    iterator.remove()
                }
            }
        }
    }

    @JvmStatic
    fun getRefreshToken(): String? {
        ensureContext()
        return accountManager.refreshToken
    }

    /**
     * A null or empty refresh token also resets the session expire time to -1. The token info
     * changes at once, while the save runs later on the IO scope.
     */
    @JvmStatic
    fun setRefreshToken(refreshToken: String?) {
        if (refreshToken.isNullOrEmpty()) {
            setSessionExpireTime(-1)
        }
        oidcTokenInfo.refreshToken = refreshToken ?: ""
        scope.launch {
            oidcTokenInfo.idToken = getIdToken() ?: ""
            account?.let {
                accountManager.saveAccount(it, oidcTokenInfo)
            }
        }
    }

    /**
     * Unlike most accessors, this does not call ensureContext. Before setContext it fails because
     * accountManager is uninitialised.
     */
    @JvmStatic
    fun getIdToken(): String? {
        return accountManager.idToken
    }

    /**
     * Returns -1 when the session expire time was never set or has been reset by clearAccount or
     * setRefreshToken.
     */
    @JvmStatic
    fun getSessionExpireTime(): Long {
        ensureContext()
        return appContext!!.getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
            .getLong("session_expire_time", -1)
    }

    @JvmStatic
    fun setSessionExpireTime(sessionTime: Long) {
        putPreference("session_expire_time", sessionTime)
    }

    /**
     * The key is per account and defaults to 0.
     */
    @JvmStatic
    fun getVaultPasswordLockTime(): Long {
        ensureContext()
        return appContext!!.getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
            .getLong("vault_password_lock_time" + getNaGuid(), 0)
    }

    @JvmStatic
    fun setVaultPasswordLockTime(vaultPasswordLockTime: Long) {
        putPreference("vault_password_lock_time" + getNaGuid(), vaultPasswordLockTime)
    }

    /**
     * Here the guid comes before the suffix in the key, unlike the fail-count keys. The default is
     * the empty string.
     */
    @JvmStatic
    fun getNAVaultCryptoAlg(): String? {
        ensureContext()
        return appContext!!.getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
            .getString(getNaGuid().plus("na_vault_crypto_alg"), "")
    }

    @JvmStatic
    fun setNaVaultCryptoAlg(algorithm: String) {
        putPreference(getNaGuid() + "na_vault_crypto_alg", algorithm)
    }

    /**
     * When nothing is stored, the default is "sha256" if IdscProperties.canUseSha2() is true,
     * otherwise "sha1".
     */
    @JvmStatic
    fun getNAVaultMD(): String? {
        ensureContext()
        return appContext!!.getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
            .getString(
                getNaGuid().plus("na_vault_md"),
                if (IdscProperties.canUseSha2()) "sha256" else "sha1"
            )
    }

    /**
     * Passing null removes the key, so getNAVaultMD returns its default again.
     */
    @JvmStatic
    fun setNAVaultMD(md: String?) {
        putPreference(getNaGuid() + "na_vault_md", md)
    }

    @JvmStatic
    fun getPinFailCount(): Int {
        ensureContext()
        return appContext!!.getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
            .getInt("pin_fail_count" + getNaGuid(), 0)
    }

    @JvmStatic
    fun setPinFailCount(pinFailCount: Int) {
        putPreference("pin_fail_count" + getNaGuid(), pinFailCount)
    }

    /**
     * This key does not include the guid, so one redirect URI is shared by all accounts. The
     * default is the empty string.
     */
    @JvmStatic
    fun getRedirectURI(): String? {
        ensureContext()
        return appContext!!.getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
            .getString(KEY_SSO_REDIRECT_URI, "")
    }

    @JvmStatic
    fun setRedirectURI(redirectUri: String?) {
        putPreference(KEY_SSO_REDIRECT_URI, redirectUri)
    }

    /**
     * Returns the shared IO scope. Work launched on it is cancelled together with job.
     */
    fun getIoDispatcherScope(): CoroutineScope {
        return scope
    }
}

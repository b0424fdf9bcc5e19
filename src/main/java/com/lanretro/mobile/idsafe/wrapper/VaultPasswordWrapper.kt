/*
 * Bridges vault requests from React Native to the vault, credential store and autofill data.
 * onMfwEvent reads the "changeOrCreateVaultEvent" name and routes to creating or changing the
 * vault password, listing SSO accounts, or validating an entered password. Replies go back through
 * the per-call success and failure callbacks. Create and change also emit a separate
 * "changeOrCreatePasswordResult" message through sendMessage. Vault work runs on a
 * Default-dispatcher scope, account lookup on a Main-dispatcher scope, and both share one domain
 * mapping repository built during construction.
 */
package com.lanretro.mobile.idsafe.wrapper

import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.alletor.mobile.signin.crendialsstore.ISSCredentialStore
import com.alletor.mobile.signin.crendialsstore.SSNSLCredentialStore
import com.alletor.mobile.signin.model.SSCredentials
import com.pritario.mfw.MfwException
import com.evtevo.autofill.data.datarepos.DomainMappingRepo
import com.evtevo.autofill.room.PWMRoomDatabase
import com.evtevo.autofill.utils.UrlsMapping
import com.lanretro.idsc.IdscPreference
import com.lanretro.idsc.data.type.SecureString
import com.lanretro.mobile.idsafe.R
import com.lanretro.mobile.idsafe.cloudconnect.SSOAccountInfo
import com.lanretro.mobile.idsafe.ui.BaseFragment
import com.lanretro.mobile.idsafe.util.AsyncHandler
import com.lanretro.mobile.idsafe.waxjs.IdscLoginItem
import com.lanretro.mobile.idsafe.waxjs.IdscWaxInterface
import com.lanretro.mobile.idsc.shared.util.Utils
import com.lanretro.vault.VaultManager
import com.lanretro.vault.exception.InvalidVaultPasswordException
import io.sentry.android.core.SentryLogcatAdapter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VaultPasswordWrapper(reactContext: ReactContext) : BaseReactWrapper(reactContext) {

    val TAG = VaultPasswordWrapper::class.java.simpleName

    /**
     * Vault create and change run here, so their callbacks are invoked from a background thread
     * rather than the main thread.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Default)
    private val vaultPasswordHelper = VaultPasswordHelper(reactContext)
    private val domainMappingRepo: DomainMappingRepo
    /**
     * SSO account retrieval starts on the main dispatcher and moves to IO only inside
     * getLoginItemsForDomains.
     */
    private val mainScope = CoroutineScope(context = Job() + Dispatchers.Main)


    /**
     * domainMappingRepo has no initializer and must be assigned here; init() runs last so the
     * listener is registered only after the repository exists.
     */
    init {
        val db = PWMRoomDatabase.getDatabase(reactContext.applicationContext)
        domainMappingRepo = DomainMappingRepo(db.domainMappingDao())
        init()
    }

    override fun init() {
        listen("changeOrCreateVaultEvent")
    }

    override fun onMfwEvent(eventInfo: ReadableMap?, successCallBack: Callback?, failureCallBack: Callback?) {
        // A null event is dropped without calling either callback.
        eventInfo ?: return

        if (!eventInfo.hasKey("changeOrCreateVaultEvent")) {
            Log.d("VaultPasswordWrapper", "Invalid Create Vault Event : $eventInfo")
            return
        }
        Log.d("VaultPasswordWrapper", "Event: " + eventInfo.getString("changeOrCreateVaultEvent"))

        // Event names not matched below fall through the when, and no callback is invoked.
        val eventName: String = eventInfo.getString("changeOrCreateVaultEvent") ?: return
        when (eventName) {
            "createVaultFromData", "changeVaultPasswordFromData" -> {
                handleCreateOrChangeVault(eventInfo, successCallBack, failureCallBack, eventName)
            }
            "retrieveSSOAccounts" -> {
                retrieveSsoAccounts(successCallBack, failureCallBack)
            }
            "validatePassword" -> {
                validatePassword(eventInfo, successCallBack, failureCallBack)
            }
        }
    }

    /**
     * Compares encoded forms rather than raw text; if either encoding is null the result is false,
     * so two missing encodings never count as a match.
     */
    private fun matchesVaultPassword(password: SecureString): Boolean {
        val existingEncoded = VaultManager.getInstance().getEncodedVaultPassword()
        val newEncoded = VaultManager.getInstance().encodeVaultPassword(password)
        return existingEncoded != null && newEncoded != null && existingEncoded == newEncoded
    }

    private fun buildAccountMap(
        accountType: SSOAccountInfo.AccountType,
        username: String,
        password: String
    ): WritableMap {
        // Only the first domain is used. With an empty domain list the map is empty, yet callers
        // still add "isFromVault", so such an entry holds only that key.
        return if (accountType.domain.isNotEmpty()) {
            Arguments.createMap().apply {
                putString("domain", accountType.domain[0])
                putString("username", username)
                putString("password", password)
            }
        } else {
            // Return an empty map if the domain list is empty
            Arguments.createMap()
        }
    }

    /**
     * A missing or null "DATA" entry reports "missingData" and returns null so the caller can
     * simply return.
     */
    private fun getDataMap(eventInfo: ReadableMap, failureCallBack: Callback?): ReadableMap? {
        val data = if (eventInfo.hasKey("DATA")) eventInfo.getMap("DATA") else null
        if (data == null) {
            failureCallBack?.invoke("missingData")
            return null
        }
        return data
    }

    /**
     * Missing key and null value both report "missingData"; callers return on the first null, so
     * one request triggers at most one failure callback here.
     */
    private fun getStringField(data: ReadableMap, field: String, failureCallBack: Callback?): String? {
        if (!data.hasKey(field)) {
            failureCallBack?.invoke("missingData")
            return null
        }
        return data.getString(field) ?: run {
            failureCallBack?.invoke("missingData")
            null
        }
    }

    /**
     * Credentials are returned only when the password is non-empty; a null result, an empty
     * password or any exception is logged and yields null.
     */
    private fun getStoredCredentials(): SSCredentials? {
        val store: ISSCredentialStore = SSNSLCredentialStore()
        return try {
            val credentials = store.retrieve(IdscPreference.getNaGuid(), reactContext)
            when {
                credentials == null -> SentryLogcatAdapter.e(TAG, "Credential from CCT is null")
                credentials.password.isNullOrEmpty() -> SentryLogcatAdapter.e(TAG, "password is empty")
                else -> return credentials
            }
            null
        } catch (e: Exception) {
            SentryLogcatAdapter.e(TAG, "Exception: ${e.message}")
            null
        }
    }

    /**
     * Each call retrieves from the store again, so retrieveSsoAccounts reads it twice when it
     * needs both password and user name.
     */
    private fun getStoredPassword(): String? = getStoredCredentials()?.password

    private fun getStoredUserName(): String? = getStoredCredentials()?.userName

    private suspend fun getLoginItemsForDomains(domains: Array<String>): List<IdscLoginItem> {
        return withContext(Dispatchers.IO) {
            val subdomains = mutableListOf<String>()
            for (domain in domains) {
                subdomains.addAll(domainMappingRepo.getSubDomains(domain))
            }

            val urls = subdomains.ifEmpty { domains.toMutableList() }
                .map { if (UrlsMapping.hasProtocol(it)) it else "https://$it" }

            val items = IdscWaxInterface().getLoginItemsForUrl(urls)
            items.filter { !it.userName.isNullOrEmpty() && it.userName.equals(IdscPreference.getNA(), ignoreCase = true) }
                .ifEmpty { items }
        }
    }

    /**
     * The Runnable runs immediately on the calling thread, so the net effect is a single
     * AsyncHandler.post of the result event.
     */
    private fun postPasswordResult(status: Boolean, error: String? = null) {
        Runnable {
            AsyncHandler.post {
                sendPasswordResultEvent(status, error)
            }
        }.run()
    }

    private fun handleCreateOrChangeVault(
        eventInfo: ReadableMap,
        successCallBack: Callback?,
        failureCallBack: Callback?,
        action: String
    ) {
        // The online check comes before any input parsing, so an offline device gets
        // "DeviceOffline" even for a malformed request.
        if (!Utils.isOnline(reactContext)) {
            failureCallBack?.invoke("DeviceOffline")
            return
        }
        val data = getDataMap(eventInfo, failureCallBack) ?: return
        val password = getStringField(data, "password", failureCallBack) ?: return
        // A hint is required; a missing hint fails the request even when the password is present.
        val hint = getStringField(data, "hint", failureCallBack) ?: return
        when (action) {
            "createVaultFromData" -> coroutineScope.launch {
                // res.first is the success flag; res.second supplies the error message when
                // creation fails.
                val res = vaultPasswordHelper.createVault(SecureString(password), hint)
                if (res.first) {
                    successCallBack?.invoke(true)

                    // On success the callback fires first, then the vault is unlocked with the
                    // same password, and the unlock outcome reaches JS only through the result
                    // event.
                    val unlockSuccess = Callback { postPasswordResult(true) }
                    // The error is the first callback argument when it is a String; otherwise the
                    // event carries null.
                    val unlockFailure = Callback { args -> postPasswordResult(false, args[0] as? String) }

                    VaultUnlockHelper(reactContext).unlockVault(
                        password,
                        BaseFragment.AuthenticationType.kPassword,
                        unlockSuccess,
                        unlockFailure
                    )
                } else {
                    // The fallback resource string is read only when an activity is present;
                    // without one the failure callback receives null.
                    val errorMsg = res.second?.localizedMessage
                        ?: reactContext.currentActivity?.resources?.getString(R.string.failed_create_vault)
                    failureCallBack?.invoke(errorMsg)
                }
            }

            "changeVaultPasswordFromData" -> coroutineScope.launch {
                val res = vaultPasswordHelper.changeVaultPassword(SecureString(password), hint)
                if (res) {
                    successCallBack?.invoke(true)
                    // Unlike creation, a password change posts the success event directly without
                    // an unlock step.
                    postPasswordResult(true)
                } else {
                    failureCallBack?.invoke("changeOrCreatePasswordFailed")
                }
            }
        }
    }

    private fun retrieveSsoAccounts(successCallBack: Callback?, failureCallBack: Callback?) {
        mainScope.launch(Dispatchers.Main) {
            val accountsArray = Arguments.createArray()
            try {
                // With no account type the call still succeeds, returning an empty array.
                val accountType = SSOAccountInfo.getAccountType() ?: run {
                    successCallBack?.invoke(accountsArray)
                    return@launch
                }

                when (accountType.sso) {
                    SSOAccountInfo.APP_ACCOUNT_SSO -> {
                        // The stored credential is preferred; login items are used only when no
                        // stored password exists and the user is SSO-logged in. A missing user
                        // name falls back to IdscPreference.getNA().
                        val password = getStoredPassword()
                        if (password != null) {
                            val userName = getStoredUserName() ?: IdscPreference.getNA()
                            val account = buildAccountMap(accountType, userName, password)
                            account.putBoolean("isFromVault", false)
                            accountsArray.pushMap(account)
                        } else if (SSOAccountInfo.isSSOLoggedIn()) {
                            for (item in getLoginItemsForDomains(accountType.domain)) {
                                val account = buildAccountMap(accountType, item.userName, item.password)
                                account.putBoolean("isFromVault", true)
                                accountsArray.pushMap(account)
                            }
                        }
                    }
                    "RemoteSSO" -> if (SSOAccountInfo.isSSOLoggedIn()) {
                        for (item in getLoginItemsForDomains(accountType.domain)) {
                            val account = buildAccountMap(accountType, item.userName, item.password)
                            account.putBoolean("isFromVault", true)
                            accountsArray.pushMap(account)
                        }
                    }
                }
                // Success is reported even when no account was added.
                successCallBack?.invoke(accountsArray)
            } catch (e: Exception) {
                // The exception message is passed to the failure callback.
                failureCallBack?.invoke(e.message ?: e.toString())
            }
        }
    }

    /**
     * Builds {changeOrCreateVaultEvent: "changeOrCreatePasswordResult", DATA:
     * {changeOrCreatePasswordSuccess, changeOrCreatePasswordError}}, where the error may be null.
     */
    private fun sendPasswordResultEvent(status: Boolean, error: String?) {
        val reply = Arguments.createMap()
        reply.putString("changeOrCreateVaultEvent", "changeOrCreatePasswordResult")
        val data = Arguments.createMap()
        data.putBoolean("changeOrCreatePasswordSuccess", status)
        data.putString("changeOrCreatePasswordError", error)
        reply.putMap("DATA", data)
        try {
            // Only MfwException is caught and logged; the caller gets no signal that sending
            // failed.
            sendMessage(reply)
        } catch (e: MfwException) {
            SentryLogcatAdapter.e(VaultWrapper.TAG, "Sending Vault item change notification failed ")
        }
    }

    private fun validatePassword(eventInfo: ReadableMap, successCallBack: Callback?, failureCallBack: Callback?) {
        try {
            val data = getDataMap(eventInfo, failureCallBack) ?: return
            val enteredPassword = getStringField(data, "password", failureCallBack) ?: return
            // Any exception in this block, such as one raised while reading this flag, is reported
            // as "missingData" by the outer catch.
            val shouldValidateForReset = data.getBoolean("shouldValidateForReset")

            val storedPassword = getStoredPassword()
            // A missing stored password compares as "", so an empty entered password yields true
            // when no credential is stored.
            val isMatchingNAPassword = (storedPassword ?: "") == enteredPassword

            val dataObj = Arguments.createMap()
            dataObj.putBoolean("isMatchingNAPassword", isMatchingNAPassword)

            if (shouldValidateForReset) {
                // Direct vault validation is tried first; if it throws
                // InvalidVaultPasswordException the encoded-password comparison decides instead.
                val isMatchingOldPassword = try {
                    VaultManager.getInstance().validateVaultPassword(SecureString(enteredPassword))
                } catch (e: InvalidVaultPasswordException) {
                    matchesVaultPassword(SecureString(enteredPassword))
                }
                dataObj.putBoolean("isMatchingOldPassword", isMatchingOldPassword)
            } else {
                // Outside a reset check the old-password match is always reported as false.
                dataObj.putBoolean("isMatchingOldPassword", false)
            }
            successCallBack?.invoke(dataObj)
        } catch (e: Exception) {
            failureCallBack?.invoke("missingData")
        }
    }

}

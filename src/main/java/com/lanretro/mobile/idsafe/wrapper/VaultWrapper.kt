/*
 * Connects React Native messages to the vault. onMfwEvent takes the event name from
 * vaultEventType, or from unlockEventType when that is missing, checks the payload and hands the
 * work to item CRUD, unlock, tag, recovery, feedback and vault-info helpers, which answer through
 * the success or failure Callback. Reads go through getAllVaultItems, which shares one
 * CompletableFuture, and the *ToMap and *ToArray converters turn VaultDataObject entries into
 * WritableMaps. Writes wrap the form fields in SecureString and pass them as a positional
 * parameter list to a background task. Vault change observers, deletions and unlock-state changes
 * send messages back to JavaScript through sendMessage.
 */
package com.lanretro.mobile.idsafe.wrapper

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableNativeMap
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.pritario.mfw.MfwException
import com.lanretro.android.mid.FingerprintManager
import com.lanretro.helper.IDSCManager
import com.lanretro.helper.VaultData
import com.lanretro.helper.VaultItems
import com.lanretro.helper.VaultsLoader.VaultDataType
import com.lanretro.idsc.IdscPreference
import com.lanretro.idsc.IdscProperties
import com.lanretro.idsc.data.type.SecureString
import com.lanretro.idsc.exception.AuthExpireException
import com.lanretro.idsc.exception.RatingThresholdException
import com.lanretro.mobile.idsafe.AppVaultBridge
import com.lanretro.mobile.idsafe.cloudconnect.SSOAccountInfo
import com.lanretro.mobile.idsafe.idsc.VaultChangeMonitor
import com.lanretro.mobile.idsafe.ping.PingRateAppDialog
import com.lanretro.mobile.idsafe.ui.BaseFragment
import com.lanretro.mobile.idsafe.ui.IDSafeBaseHostActivity
import com.lanretro.mobile.idsafe.ui.IdentitiesBackgroundTask
import com.lanretro.mobile.idsafe.ui.LoginBackgroundTask
import com.lanretro.mobile.idsafe.ui.NotesBackgroundTask
import com.lanretro.mobile.idsafe.ui.tasks.BankAccountBackgroundTask
import com.lanretro.mobile.idsafe.ui.tasks.CreditCardBackgroundTask
import com.lanretro.mobile.idsafe.ui.tasks.ValidateVaultPassword
import com.lanretro.mobile.idsafe.util.AsyncHandler
import com.lanretro.mobile.idsafe.wrapper.utils.WrapperUtils
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager
import com.lanretro.mobile.idsc.shared.util.Utils
import com.lanretro.util.IdscUtils
import com.lanretro.vault.VaultManager
import com.lanretro.vault.data.VaultDataObject
import com.lanretro.vault.data.VaultDataObjectEntity
import com.lanretro.vault.data.VaultRecoveryKit
import com.lanretro.vault.exception.InvalidVaultPasswordException
import com.lanretro.vault.exception.VaultException
import io.sentry.android.core.SentryLogcatAdapter
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.util.ArrayList
import java.util.LinkedList
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import java.util.function.Supplier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Both a bridge endpoint and a VaultChangeMonitor observer, so vault changes made anywhere reach
 * onVaultItemChanged and are forwarded to JavaScript as vaultItemChanged messages.
 */
class VaultWrapper(reactContext: ReactContext) : BaseReactWrapper(reactContext),
    VaultChangeMonitor.VaultChangedListener {

    /**
     * Handles the password, PIN and biometric unlock events; each takes the event's own success
     * and failure callbacks.
     */
    private val unlockHelper: VaultUnlockHelper = VaultUnlockHelper(reactContext)
    /**
     * Holds the load of all vault items that is in progress or last finished. It is read and
     * replaced only inside the synchronized getAllVaultItems, so callers that overlap share one
     * load.
     */
    private var allVaultItemsFuture: CompletableFuture<VaultItems?>? = null
    /**
     * Public so that the companion's fetchVaultItemsSync and outside callers can reach the same
     * VaultManager instance through the wrapper.
     */
    val  vaultManager = VaultManager.getInstance()
    /**
     * Receives onVaultUnlocked when JavaScript sends vaultUnlockCompleted. Listeners are called in
     * the order they were added, and add does not check for duplicates.
     */
    private val unlockListeners: MutableList<VaultUnlockListener> = ArrayList()
    /**
     * Parent of every coroutine launched on scope.
     */
    private val job = Job()
    /**
     * Work launched here runs on the IO dispatcher, so callbacks invoked from these coroutines
     * fire on a background thread, not on the thread that delivered the event.
     */
    private val scope = CoroutineScope(Dispatchers.IO + job)


    /**
     * Implemented by code that must act once the vault has been unlocked; see
     * registerUnlockListener.
     */
    interface VaultUnlockListener {
        fun onVaultUnlocked()
    }

    /**
     * Runs after the property initializers above, so unlockListeners and scope already exist when
     * init() registers this object as a listener and observer.
     */
    init {
        init()
    }

    @Synchronized
    fun getAllVaultItems(): CompletableFuture<VaultItems?>? {

            if (allVaultItemsFuture == null || allVaultItemsFuture!!.isDone) {
                allVaultItemsFuture =
                    CompletableFuture.supplyAsync(Supplier { fetchVaultItemsSync(this) })
            }
            return allVaultItemsFuture
    }

    /**
     * Called on the main thread from the signOut event. It logs out, pushes fresh vault info to
     * JavaScript, finishes the host activity when that is the current one, and then calls success
     * with no arguments.
     */
    private fun performManualLogout(wrapper: VaultWrapper, successCallBack: Callback) {
        AppVaultBridge.manualLogout("Manual", null, null)
        wrapper.notifyVaultInfoChanged()
        val activity = reactContext?.currentActivity
        if(activity is IDSafeBaseHostActivity){
            activity.finish()
        }
        successCallBack.invoke()
    }

    /**
     * Builds the parameter list for LoginBackgroundTask from the item map. Every text field is
     * wrapped in SecureString before it is queued, and VaultItemCRUDCallback carries the item so
     * the task's result can be reported through the same callbacks.
     */
    private fun addLogin(item: ReadableMap, success: Callback, failure: Callback) {
        try {
            val guid = item.getString("guid")
            val sitename = item.getString("siteName")
            val securedSiteName = SecureString(sitename)
            val loginURL = item.getString("loginURL")
            val securedLoginUrl = SecureString(loginURL)
            val username = item.getString("username")
            val securedUsername = SecureString(username)
            val password = item.getString("password")
            val securedPassword = SecureString(password)
            // The favIcon value is read here but is not placed in the task parameters.
            item.getString("favIcon")
            val favorite = item.getBoolean("favorite")
            val autofillEnable = item.getBoolean("autofillEnabled")
            val autosubmitEnable = item.getBoolean("autoSubmitEnabled")
            val secure = item.getBoolean("secure")
            val loginNodes = item.getString("loginNotes")
            val securedLoginNodes = SecureString(loginNodes)
            // The last parameter slot is always filled with a null rating category.
            val securedRatingCategory: SecureString? = null
            val callback = VaultItemUpdateHelper.VaultItemCRUDCallback(success, failure, item)
            val backgroundTask = LoginBackgroundTask(callback)
            // Positional list passed as varargs to execute. Slot 0 is the mode flag 1, slot 1 the
            // guid, and the remaining fields follow in this exact order, which is not the order in
            // which they were read.
            val taskParams = LinkedList<Any?>(listOf<Any?>(
                1,
            guid,
            securedSiteName,
            securedLoginUrl,
            securedUsername,
            securedPassword,
            favorite,
            autosubmitEnable,
            secure,
            autofillEnable,
            securedLoginNodes,
            securedRatingCategory
        ))

            // a new item has no guid: switch to the new-item flag and drop the guid slot
            if(guid.isNullOrEmpty()){
                // Trace: [1, guid, siteName, …] becomes [guid, siteName, …], then [3, guid,
                // siteName, …], then [3, siteName, …]. The list ends up one entry shorter than the
                // update form.
                taskParams.removeAt(0)
                taskParams.add(0, 3)
                taskParams.removeAt(1)
            }

            // Any exception while reading the map or building SecureStrings reaches the failure
            // callback with its message.
            backgroundTask.execute(*taskParams.toTypedArray())
        } catch (e: Exception) {
            // A null exception message falls back to toString() so the callback always receives
            // some text.
            failure.invoke(e.message ?: e.toString())
        }
    }

    private fun forceRefreshItems(
        eventInfo: ReadableMap,
        successCallBack: Callback,
        failureCallBack: Callback
    ) {
        // Uses the caller's timeout when the key is present and 10 otherwise. The value goes
        // unchanged to timeoutSyncCoroutine.
        val timeout = if(eventInfo.hasKey("timeout")) eventInfo.getInt("timeout") else 10
        // Returns at once; the coroutine decides when to invoke the callbacks.
        scope.launch { timeoutSyncCoroutine(timeout, this@VaultWrapper, successCallBack, failureCallBack) }
    }

    /**
     * Builds the list row for an identity. The subtitle joins first and last name with a space and
     * adds address1 and city, using empty strings when the identity has no address.
     */
    private fun identityToMap(address: VaultDataObject.Identity): WritableMap {
        val guid = address.guid
        val identityMap = Arguments.createMap()
        identityMap.putString("title", address.cardNickName)
        identityMap.putString("subTitle", Utils.generateIdsSummary(
            address.firstName + " " + address.lastName,
            address.address?.address1 ?: "",
            address.address?.city ?: ""
        ))
        // Identities have no favicon, but the key is still written as null so every row carries
        // the same keys.
        identityMap.putString("favIconURL", null)
        identityMap.putString("guid", guid)
        identityMap.putDouble("lastUpdate", address.lastUpdate.toDouble())
        identityMap.putBoolean("isFavourite", address.isFavorite)
        identityMap.putString("itemType", "address")
        identityMap.putBoolean("isSecure", address.isSecure)
        // When the manager returns null tags, "tags" is still written, with a null value.
        val tags = vaultManager.getTagNamesForVaultItem(address.guid)
        val tagsList = tags?.let { Arguments.fromList(it.toList()) }
        identityMap.putArray("tags", tagsList)
        return identityMap
    }

    /**
     * Any IllegalStateException while building a row discards the whole array and returns null,
     * which callers then pass on as a null list.
     */
    private fun identitiesToArray(addressList: List<VaultDataObject.Identity>): WritableArray? {
        val addressesArray = Arguments.createArray()
        try {
            for (address in addressList) {
                val addressMap = identityToMap(address)
                addressesArray.pushMap(addressMap)
            }
        } catch (exception: IllegalStateException) {
            SentryLogcatAdapter.e("Error parsing Address", exception.localizedMessage)
            return null
        }
        return addressesArray
    }

    /**
     * Builds the wallet row for a bank account. The subtitle shows the IBAN instead of the account
     * number when the account number is null or empty. Example: accountNumber "" and iBan "X" give
     * the summary of bankName and "X".
     */
    private fun bankAccountToMap(bankAcc: VaultDataObject.BankAccount): WritableMap {
        val guid = bankAcc.guid
        val accountMap = Arguments.createMap()

        val useIban: Boolean = bankAcc.accountNumber.isNullOrEmpty()
        accountMap.putString("title", bankAcc.name)
        accountMap.putString("subTitle", Utils.generateWalletSummary(
            bankAcc.bankName, if (useIban) bankAcc.iBan else bankAcc.accountNumber
        ))
        accountMap.putString("favIconURL", null)
        accountMap.putString("guid", guid)
        accountMap.putString("accountNumber", bankAcc.accountNumber)
        accountMap.putString("IBAN", bankAcc.iBan)
        accountMap.putDouble("lastUpdate", bankAcc.lastUpdate.toDouble())
        accountMap.putBoolean("isFavourite", bankAcc.isFavorite)
        accountMap.putString("itemType", "bankAc")
        accountMap.putBoolean("isSecure", bankAcc.isSecure)
        val tags = vaultManager.getTagNamesForVaultItem(bankAcc.guid)
        val tagsList = tags?.let { Arguments.fromList(it.toList()) }
        accountMap.putArray("tags", tagsList)
        return accountMap
    }

    /**
     * Builds the wallet row for a card, with the card holder's userName as subtitle.
     */
    private fun cardToMap(creditCard: VaultDataObject.Card): WritableMap {

        val guid = creditCard.guid
        val cardMap = Arguments.createMap()
        cardMap.putString("title", creditCard.cardName)
        cardMap.putString("subTitle", creditCard.userName)
        cardMap.putString("favIconURL", null)
        cardMap.putString("guid", guid)
        cardMap.putString("cardNumber", creditCard.cardNumber)
        // Expiry is written only when both month and year are non-empty. Month "05" with an empty
        // year writes neither key.
        if (!(creditCard.expirationMonth.isNullOrEmpty() || creditCard.expirationYear.isNullOrEmpty())) {
            cardMap.putString("expMonth", creditCard.expirationMonth)
            cardMap.putString("expYear", creditCard.expirationYear)
        }
        cardMap.putDouble("lastUpdate", creditCard.lastUpdatedAt.toDouble())
        cardMap.putBoolean("isFavourite", creditCard.isFavorite)
        cardMap.putString("itemType", "creditCard")
        cardMap.putBoolean("isSecure", creditCard.isSecure)

        val tags = vaultManager.getTagNamesForVaultItem(creditCard.guid)
        val tagsList = tags?.let { Arguments.fromList(it.toList()) }
        cardMap.putArray("tags", tagsList)
        return cardMap
    }

    /**
     * Builds the mixed favourites list by converting each entry according to its runtime type.
     * Entities of other types are skipped. An IllegalStateException from any converter returns
     * null for the whole list.
     */
    private fun entitiesToArray(vaultItems: List<VaultDataObjectEntity>): WritableArray? {
        val itemsArray = Arguments.createArray()
        var dataObject: VaultDataObjectEntity
        try {
            for (i in vaultItems.indices) {
                dataObject = vaultItems[i]
                when (dataObject) {
                    is VaultDataObject.Login -> {
                        loginToMap(dataObject)?.let { itemsArray.pushMap(it) }
                    }
                    is VaultDataObject.Note -> {
                        noteToMap(dataObject)?.let { itemsArray.pushMap(it) }
                    }
                    is VaultDataObject.Identity -> {
                        identityToMap(dataObject)?.let { itemsArray.pushMap(it) }
                    }
                    is VaultDataObject.Card -> {
                        cardToMap(dataObject)?.let { itemsArray.pushMap(it) }
                    }
                    is VaultDataObject.BankAccount -> {
                        bankAccountToMap(dataObject)?.let { itemsArray.pushMap(it) }
                    }
                }
            }
        } catch (exception: IllegalStateException) {
            exception.localizedMessage?.let { SentryLogcatAdapter.e("Error parsing Logins", it) }
            return null
        }
        return itemsArray
    }

    /**
     * Internal rather than private, so other code in the module that holds this wrapper can
     * convert a single login.
     */
    internal fun loginToMap(login: VaultDataObject.Login): WritableMap {
        val loginMap = Arguments.createMap()
        val guid = login.guid
        loginMap.putString("title", login.label)
        loginMap.putString("guid", guid)
        loginMap.putString("subTitle", login.userName)
        val loginUrl = if (login.loginUrl == null) null else login.loginUrl
        val favIconUrl =
            if (login.favIcon == null) null else login.favIcon
        // Keeps a stored favicon only when IdscUtils recognises it as a CDN URL; otherwise derives
        // one from the login URL.
        loginMap.putString(
            "favIconURL",
            if (IdscUtils.isFaviconCDNURL(favIconUrl)) favIconUrl else IdscUtils.getFaviconUrl(loginUrl)
        )
        loginMap.putString("loginURL", loginUrl)
        loginMap.putString("itemType", "login")
        loginMap.putDouble("lastUpdate", login.lastUpdate.toDouble())
        loginMap.putBoolean("isFavourite", login.isFavorite)
        loginMap.putBoolean("isSecure", login.isSecure)
        // Unlike the other item types, a login row gets a "tags" key only while TAGS_ENABLED is
        // set.
        if (IDSCManager.TAGS_ENABLED) {
            val tags = vaultManager.getTagNamesForVaultItem(login.guid)
            val tagsList = tags?.let { Arguments.fromList(it.toList()) }
            loginMap.putArray("tags", tagsList)
        }
        // "url" holds the domain that Utils.getDomainName extracts, or the raw login URL when no
        // domain can be extracted.
        if (TextUtils.isEmpty(Utils.getDomainName(login.loginUrl))) {
            loginMap.putString("url", login.loginUrl)
        } else {
            loginMap.putString("url", Utils.getDomainName(login.loginUrl))
        }
        loginMap.putBoolean("isPasswordEmpty", login.isPasswordEmpty)
        return loginMap
    }

    /**
     * runBlocking holds the calling thread until parseLoginsCoroutine has filled loginArray.
     * Callers already run on the IO scope, so only that worker thread waits.
     */
    private fun loginsToArray(loginList: List<VaultDataObject.Login>): WritableArray {
        val loginArray = Arguments.createArray()
        runBlocking { parseLoginsCoroutine(loginList, this@VaultWrapper, loginArray) }
        return loginArray
    }

    /**
     * Builds a note row, with the note's info text as subtitle.
     */
    private fun noteToMap(notes: VaultDataObject.Note): WritableMap {
        val noteMap = Arguments.createMap()
        val guid = notes.guid
        noteMap.putString("title", notes.title)
        noteMap.putString("subTitle", notes.info)
        noteMap.putString("itemType", "note")
        noteMap.putDouble("lastUpdate", notes.lastUpdatedAt.toDouble())
        noteMap.putBoolean("isFavourite", notes.isFavorite)
        noteMap.putString("guid", guid)
        noteMap.putBoolean("isSecure", notes.isSecure)
        val tags = vaultManager.getTagNamesForVaultItem(guid)
        val tagsList = tags?.let { Arguments.fromList(it.toList()) }
        noteMap.putArray("tags", tagsList)
        return noteMap
    }

    /**
     * Same all-or-nothing rule as identitiesToArray: one IllegalStateException makes the result
     * null.
     */
    private fun notesToArray(notesList: List<VaultDataObject.Note>): WritableArray? {
        val notesArray = Arguments.createArray()
        try {
            for (notes in notesList) {
                val map = noteToMap(notes)
                notesArray.pushMap(map)
            }
        } catch (exception: IllegalStateException) {
            SentryLogcatAdapter.e("Error parsing Notes ", exception.localizedMessage)
            return null
        }
        return notesArray
    }

    /**
     * Acts only when data has itemType, guid and isFavorite, and passes them with the application
     * context to VaultItemUpdateHelper.setFavorite, which receives both callbacks.
     */
    private fun setFavorite5(data: ReadableMap?, successCallback: Callback, failureCallback: Callback) {
        if (data != null) {
            if (data.hasKey("itemType") && data.hasKey("guid") && data.hasKey("isFavorite")) {
                val context =  getApplicationContext()
                VaultItemUpdateHelper(context).setFavorite(
                    data.getString("guid"),
                    data.getString("itemType"),
                    data.getBoolean("isFavorite"),
                    successCallback,
                    failureCallback
                )
            }
        }
    }

    /**
     * Decides which reset-password prompt to show, using preference keys suffixed with the account
     * guid so each account keeps its own counters. Example: a seamless-onboarded user with count 1
     * whose stored time is 8 days old gets showResetRecommendationWithAllOption, the count becomes
     * 2 and the time is reset to now. A second call within 7 days gets both flags false. Once the
     * count reaches 3, every call sets showResetRecommendationWithoutSkipOption.
     */
    private fun getResetPasswordRecommendationFlags(successCallback: Callback, failureCallback: Callback) {
        val isSeamlessOnBoardedUserPrefKey =
            "is_seamless_onboarded_user_prefix" + IdscPreference.getNaGuid()
        val resetUILaunchCountPrefKey =
            "reset_ui_launch_count_prefix" + IdscPreference.getNaGuid()
        val isSeamlessOnBoardedUser: Boolean =
            ConfigurationManager.getInstance().getSeamlessOnBoardedStatus(
                isSeamlessOnBoardedUserPrefKey
            )
        val launchCountOfResetUI: Int =
            ConfigurationManager.getInstance().getLaunchCountOfResetUI(resetUILaunchCountPrefKey)
        val resultObject = Arguments.createMap()
        // Both flags start false, so every early return sends a complete map.
        resultObject.putBoolean("showResetRecommendationWithoutSkipOption", false)
        resultObject.putBoolean("showResetRecommendationWithAllOption", false)
        if (!isSeamlessOnBoardedUser) {
            Log.d(logTag,"Not eligible to show reset password recommendation UI")
            successCallback.invoke(resultObject)
            return
        }
        // At three or more prompts the no-skip variant is chosen, and neither the count nor the
        // time is updated any more.
        if (launchCountOfResetUI >= 3) {
            Log.d(logTag,
                "Reset password recommendation UI shown for three times with specified time interval and still user is not done reset password"
            )
            resultObject.putBoolean("showResetRecommendationWithoutSkipOption", true)
        } else {
            val resetRecommendationUITimePrefKey =
                "reset_ui_included_build_app_launch_time" + IdscPreference.getNaGuid()
            val startTimeOfResetUI: Long =
                ConfigurationManager.getInstance().getTimeToShowResetPwdRecommendationUI(
                    resetRecommendationUITimePrefKey
                )
            // A stored start time of -1 ends with both flags false and updates nothing.
            if (startTimeOfResetUI == -1L) {
                successCallback.invoke(resultObject)
                return
            }
            // 7 days is 604,800,000 ms; the prompt comes back only after more than that has passed
            // since the stored time.
            val minimumIntervalBtwTwoResetUI = TimeUnit.DAYS.toMillis(7L)
            if (System.currentTimeMillis() > startTimeOfResetUI + minimumIntervalBtwTwoResetUI) {
                resultObject.putBoolean("showResetRecommendationWithAllOption", true)
                Log.d(logTag,"Reset Password UI Recommendation was started")
                // Count and time are written only when the prompt is actually offered, which
                // spaces prompts at least 7 days apart.
                ConfigurationManager.getInstance().setLaunchCountOfResetUI(
                    launchCountOfResetUI + 1, resetUILaunchCountPrefKey
                )
                ConfigurationManager.getInstance().setTimeToShowResetPwdRecommendationUI(
                    System.currentTimeMillis(), resetRecommendationUITimePrefKey
                )
            }
        }
        successCallback.invoke(resultObject)
    }

    /**
     * Runs on the caller's thread. An unknown type string gives "vaultItemNotFound" and a missing
     * item "vaulteventNotFound"; a found item goes back as a native map built by WrapperUtils.
     */
    private fun fetchVaultItem(
        itemGuid: String,
        itemType: String,
        successCallBack: Callback,
        failureCallBack: Callback
    ) {
        try {
            val vaultDataType: VaultDataType? = VaultDataType.getVaultDataType(itemType)
            if (vaultDataType != null) {
                val vaultData = vaultManager.getVaultItemByGuid(vaultDataType, itemGuid)
                if (vaultData == null) {
                    failureCallBack.invoke("vaulteventNotFound")
                    return
                }
                successCallBack.invoke(WrapperUtils.makeNativeMap(vaultData))
            }
            else {
                failureCallBack.invoke("vaultItemNotFound")
            }
        } catch (e: Exception) {
            // The message may be null, in which case the callback receives null.
            failureCallBack.invoke(e.message)
        }
    }

    /**
     * Loads every vault item on the IO scope and answers with one map holding login, address,
     * note, wallet and favourites lists.
     */
    private fun fetchAllVaultItems(successCallback: Callback, failureCallback: Callback) {
        scope.launch {
            try {
                val allVaultItems = getAllVaultItems()
                val itemsForAllVaultsMap = Arguments.createMap()
                // get() blocks this IO thread until the shared load finishes. A failed load throws
                // ExecutionException here, which reaches failureCallback with its message.
                val it = allVaultItems?.get()
                if (it == null) {
                    failureCallback.invoke("Vault items not found")
                } else {
                    // Any of these arrays can be null when its conversion hit an
                    // IllegalStateException; the key is still written.
                    itemsForAllVaultsMap.putArray("login", loginsToArray(it.logins))
                    itemsForAllVaultsMap.putArray("address", identitiesToArray(it.identity))
                    itemsForAllVaultsMap.putArray("note", notesToArray(it.notes))
                    itemsForAllVaultsMap.putArray(
                        "wallet",
                        buildWalletArray(it.cards, it.bankAccount)
                    )
                    itemsForAllVaultsMap.putArray("favourites", entitiesToArray(it.favorite))
                    successCallback.invoke(itemsForAllVaultsMap)
                }
            } catch (e: Exception) {
                failureCallback.invoke(e.message)
            }
        }
    }

    /**
     * Reads all tags on the IO scope and converts the nested HashMaps with toTagsMap before
     * answering.
     */
    private fun fetchAllTags(successCallback: Callback, failureCallback: Callback) {
        scope.launch {
            try {
                val allTags: HashMap<String, HashMap<String, List<String>>> = vaultManager.getAllTags()
                successCallback.invoke(toTagsMap(allTags))
            }catch (e : Exception){
                failureCallback.invoke(e.message)
            }
        }
    }

    /**
     * Maps a stored item type to the list that must refresh: bankAc and creditCard both refresh
     * wallet, and address or card refresh address. Any other string sends nothing.
     */
    fun notifyItemTypeChanged(vaultItemType: String) {
        when (vaultItemType) {
            "bankAc" -> notifyVaultChanged("wallet", Arguments.createMap())
            "creditCard" -> notifyVaultChanged("wallet", Arguments.createMap())
            "address", "card" -> notifyVaultChanged("address", Arguments.createMap())
            "login" -> notifyVaultChanged("login", Arguments.createMap())
            "note" -> notifyVaultChanged("note", Arguments.createMap())
        }
    }

    /**
     * Prunes tags no longer attached to any item, then tells JavaScript to reload tags. Runs
     * asynchronously, so it finishes after the caller has returned.
     */
    private fun removeInvalidTagsAndNotify() {
        scope.launch {
            vaultManager.removeInvalidTags()
            notifyVaultChanged("tags", Arguments.createMap())
        }
    }

    /**
     * The whole event map goes to addTagsCoroutine, which reports failure through failureCallBack.
     */
    private fun addTagsToItem(
        item: ReadableMap,
        successCallBack: Callback,
        failureCallBack: Callback
    ) {
        scope.launch { addTagsCoroutine(item, failureCallBack, this@VaultWrapper) }
    }

    /**
     * Same shape as addTagsToItem, using removeTagsCoroutine.
     */
    private fun removeTagsFromItem(
        item: ReadableMap,
        successCallBack: Callback,
        failureCallBack: Callback
    ) {
        scope.launch { removeTagsCoroutine(item, failureCallBack, this@VaultWrapper) }
    }

    /**
     * Copies the item type → tag → list structure into React maps. Example: {login: {work: [g1,
     * g2]}} gives the same nesting as WritableMap and WritableArray. A null inner map becomes an
     * empty map and a null list an empty array. Key order follows HashMap iteration.
     */
    private fun toTagsMap(map: HashMap<String, HashMap<String, List<String>>>): WritableMap {
        val tagsWritableMap = Arguments.createMap()
        val itemtypeItr: Iterator<String> = map.keys.iterator()
        while (itemtypeItr.hasNext()) {
            val itemType = itemtypeItr.next()
            val tagsHashMap: HashMap<String, List<String>>? = map[itemType]
            val tagsMap = Arguments.createMap()
            if (tagsHashMap != null) {
                val tagsItr: Iterator<String> = tagsHashMap.keys.iterator()
                while (tagsItr.hasNext()) {
                    val tagType = tagsItr.next()
                    val list: List<String>? = tagsHashMap[tagType]
                    val taglWritableArray = Arguments.createArray()
                    if (list != null) {
                        for (item in list) {
                            taglWritableArray.pushString(item)
                        }
                    }
                    tagsMap.putArray(tagType, taglWritableArray)
                }
            }
            tagsWritableMap.putMap(itemType, tagsMap)
        }
        return tagsWritableMap
    }

    /**
     * Deletes one item on the caller's thread by dispatching on the type string. Unknown types
     * leave isDeleted false and so report "Vault Item Deletion failed".
     */
    private fun deleteItem(
        itemType: String?,
        guid: String?,
        successCallBack: Callback?,
        failureCallBack: Callback?
    ) {
        var isDeleted = false
        if (guid != null && itemType != null) {
            try {
                when (itemType) {
                    "address" -> {
                        // Identities are first read back by guid with these arguments, and the
                        // result is passed to deleteIdentity together with the guid.
                        val vaultDataByGuid = vaultManager.getVaultDataByGuid(
                            guid, 16, VaultDataType.ADDRESSES
                        )
                        isDeleted = vaultManager.deleteIdentity(vaultDataByGuid, guid)
                    }
                    "login" -> isDeleted = vaultManager.deleteLogin(guid)
                    "bankAc" -> isDeleted = vaultManager.deleteBankAccount(guid)
                    "creditCard" -> isDeleted = vaultManager.deleteCreditCard(guid)
                    "note" -> isDeleted = vaultManager.deleteNote(guid)
                }
                // Success is reported before observers are told, so onVaultItemChanged sends its
                // change message after the JavaScript callback.
                if (isDeleted) {
                    successCallBack?.invoke("vault item deleted succesfully")
                    VaultChangeMonitor.notifyVaultChangeObservers(
                        null, WrapperUtils.getVaultDataType(itemType)
                    )
                } else {
                    failureCallBack?.invoke("Vault Item Deletion failed")
                }
                // Tag pruning runs after both a successful and a failed delete, but not when an
                // exception was thrown.
                removeInvalidTagsAndNotify()
            } catch (e: Exception) {
                failureCallBack?.invoke("Vault Item Deletion failed " + e.message)
                Log.d(logTag,"Deletion failed ", e)
            }
        } else {
            // A null type or guid fails without touching the vault.
            failureCallBack?.invoke("Invalid item to delete")
        }
    }

    /**
     * Same pattern as addLogin, for BankAccountBackgroundTask. An update sends 11 parameters, and
     * a new account 10 once the guid slot is dropped.
     */
    private fun addBankAccount(item: ReadableMap, success: Callback, failure: Callback) {
        try {
            val title = item.getString("title")
            val securedTitle = SecureString(title)
            val bankName = item.getString("bankName")
            val securedBankName = SecureString(bankName)
            val ownerName = item.getString("ownerName")
            val securedOwnerName = SecureString(ownerName)
            val accountNumber = item.getString("accountNumber")
            val securedAccountNumber = SecureString(accountNumber)
            val routingNumber = item.getString("routingNumber")
            val securedRoutingNumber = SecureString(routingNumber)
            val iBan = item.getString("IBAN")
            val securedIBan = SecureString(iBan)
            val swiftCode = item.getString("swiftCode")
            val securedSwiftCode = SecureString(swiftCode)
            val guid = item.getString("guid")
            val favorite = item.getBoolean("favorite")
            val isSecure = item.getBoolean("secure")
            val backgroundTask = BankAccountBackgroundTask(
                VaultItemUpdateHelper.VaultItemCRUDCallback(success, failure, item)
            )


            // Order: flag, guid, title, bank name, owner, account number, routing number, IBAN,
            // SWIFT code, favourite, secure. All text fields are SecureString, and the two
            // booleans stay plain.
            val taskParams = LinkedList<Any?>(listOf<Any?>(1,
            guid,
            securedTitle,
            securedBankName,
            securedOwnerName,
            securedAccountNumber,
            securedRoutingNumber,
            securedIBan,
            securedSwiftCode,
            favorite,
            isSecure))


            // Same list rewrite as in addLogin: [1, guid, title, …] becomes [3, title, …].
            if(guid.isNullOrEmpty()){
                taskParams.removeAt(0)
                taskParams.add(0, 3)
                taskParams.removeAt(1)
            }

            backgroundTask.execute(*taskParams.toTypedArray())
        } catch (e: Exception) {
            failure.invoke(e.message ?: e.toString())
        }
    }


    /**
     * Same pattern for CreditCardBackgroundTask. identityCard is the only text field passed as a
     * plain String instead of SecureString.
     */
    private fun addCreditCard(item: ReadableMap, success: Callback, failure: Callback) {
        try {
            val guid = item.getString("guid")
            val cardName = item.getString("cardName")
            val securedCardName = SecureString(cardName)
            val cardType = item.getString("cardType")
            val securedCardType = SecureString(cardType)
            val cardNumber = item.getString("cardNumber")
            val securedCardNumber = SecureString(cardNumber)
            val nameOnCard = item.getString("nameOnCard")
            val securedNameOnCard = SecureString(nameOnCard)
            val issueNumber = item.getString("issueNumber")
            val securedIssueNumber = SecureString(issueNumber)
            val expMonth = item.getString("expMonth")
            val securedExpMonth = SecureString(expMonth)
            val expYear = item.getString("expYear")
            val securedExpYear = SecureString(expYear)
            val cardComments = item.getString("cardComments")
            val securedCardComments = SecureString(cardComments)
            val cardCVV = item.getString("cardCVV")
            val securedCardCVV = SecureString(cardCVV)
            val cardPIN = item.getString("cardPIN")
            val securedCardPIN = SecureString(cardPIN)
            val identityCard = item.getString("identityCard")
            val isFavorite = item.getBoolean("favorite")
            val isSecure = item.getBoolean("secure")
            val callback = VaultItemUpdateHelper.VaultItemCRUDCallback(success, failure, item)
            val backgroundTask = CreditCardBackgroundTask(callback)
            val taskParams = LinkedList<Any?>(listOf<Any?>( 1,
               guid, securedCardName, securedCardType, securedCardNumber, securedNameOnCard, securedIssueNumber
            , securedExpMonth,securedExpYear
            ,securedCardComments,securedCardCVV,securedCardPIN, identityCard, isFavorite, isSecure))

            // Same list rewrite: [1, guid, cardName, …] becomes [3, cardName, …].
            if(guid.isNullOrEmpty()){
                taskParams.removeAt(0)
                taskParams.add(0, 3)
                taskParams.removeAt(1)
            }

            backgroundTask.execute(*taskParams.toTypedArray())
        } catch (e: Exception) {
            failure.invoke(e.message ?: e.toString())
        }
    }


    /**
     * Same pattern for NotesBackgroundTask. Example: an update sends [1, guid, title, description,
     * favourite, secure], and a new note sends [3, title, description, favourite, secure].
     */
    private fun addNote(item: ReadableMap, success: Callback, failure: Callback) {
        try {
            val guid = item.getString("guid")
            val title = item.getString("title")
            val securedTitle = SecureString(title)
            val description = item.getString("description")
            val securedDescription = SecureString(description)
            val isFavorite = item.getBoolean("favorite")
            val isSecure = item.getBoolean("secure")
            val backgroundTask = NotesBackgroundTask(
                VaultItemUpdateHelper.VaultItemCRUDCallback(success, failure, item)
            )
            val taskParams = LinkedList<Any?>(listOf<Any?>(1,
            guid,
            securedTitle,
            securedDescription,
            isFavorite,
            isSecure))


            if(guid.isNullOrEmpty()){
                taskParams.removeAt(0)
                taskParams.add(0, 3)
                taskParams.removeAt(1)
            }

            backgroundTask.execute(*taskParams.toTypedArray())
        } catch (e: Exception) {
            failure.invoke(e.message ?: e.toString())
        }
    }


    /**
     * Routes an add or update to the builder for the type string. Each builder catches its own
     * exceptions, so the outer catch only sees what escapes the dispatch itself.
     */
    private fun addOrUpdateItem(
        item: ReadableMap,
        vaultItemType: String,
        successCallBack: Callback,
        failureCallBack: Callback
    ) {
        try {
            when (vaultItemType) {
                "address" -> {
                    addOrUpdateAddress(item, successCallBack, failureCallBack)
                }
                "bankAc" -> {
                    addBankAccount(item, successCallBack, failureCallBack)
                }
                "creditCard" -> {
                    addCreditCard(item, successCallBack, failureCallBack)
                }
                "login" -> {
                    addLogin(item, successCallBack, failureCallBack)
                }
                "note" -> {
                    addNote(item, successCallBack, failureCallBack)
                }
                else -> {
                    SentryLogcatAdapter.e("VaultItemType NOT FOUND", vaultItemType)
                    // Unknown item types get the same error string that onMfwEvent uses for
                    // unknown events.
                    failureCallBack.invoke("vaulteventNotFound")
                }
            }
        } catch (e: Exception) {
            failureCallBack.invoke(e.message ?: e.toString())
        }
    }

    /**
     * Public builder for IdentitiesBackgroundTask, whose success callback may be null. The list
     * has 36 entries for an update, and the order differs from the reading order (for example work
     * phone comes before home phone). region, title and addressGuid are wrapped in SecureString
     * inline.
     */
    fun addOrUpdateAddress(item: ReadableMap, success: Callback?, failure: Callback) {
        try {
            val guid = item.getString("guid")
            val cardName = item.getString("cardName")
            val securedCardName = SecureString(cardName)
            val isSecure = item.getBoolean("secure")
            val isFavorite = item.getBoolean("favorite")
            val city = item.getString("city")
            val securedCity = SecureString(city)
            val region = item.getString("region")
            val title = item.getString("title")
            val dobDay = item.getString("dobDay")
            val securedDobDay = SecureString(dobDay)
            val dobMonth = item.getString("dobMonth")
            val securedDobMonth = SecureString(dobMonth)
            val dobYear = item.getString("dobYear")
            val securedDobYear = SecureString(dobYear)
            val street = item.getString("street")
            val securedStreet = SecureString(street)
            val street2 = item.getString("street2")
            val securedStreet2 = SecureString(street2)
            val street3 = item.getString("street3")
            val securedStreet3 = SecureString(street3)
            val apartment = item.getString("apartment")
            val securedApartment = SecureString(apartment)
            val addressGuid = item.getString("addressGuid")
            val state = item.getString("state")
            val securedState = SecureString(state)
            val postal = item.getString("postal")
            val securedPostal = SecureString(postal)
            val firstName = item.getString("firstName")
            val securedFirstName = SecureString(firstName)
            val middleName = item.getString("middleName")
            val securedMiddleName = SecureString(middleName)
            val lastName = item.getString("lastName")
            val securedLastName = SecureString(lastName)
            val email = item.getString("email")
            val securedEmail = SecureString(email)
            val gender = item.getString("gender")
            // An empty or null gender gives null. Otherwise parseBoolean gives true only for
            // "true" in any letter case, so "yes" becomes false.
            val genderValue: Boolean? =
                if (TextUtils.isEmpty(gender)) null else java.lang.Boolean.parseBoolean(gender)
            val phoneHome = item.getString("phoneHome")
            val securedPhoneHome = SecureString(phoneHome)
            val mobile = item.getString("mobile")
            val securedMobile = SecureString(mobile)
            val phoneWork = item.getString("phoneWork")
            val securedPhoneWork = SecureString(phoneWork)
            val lastName2 = item.getString("lastName2")
            val securedLastName2 = SecureString(lastName2)
            val firstNameAlphabet = item.getString("firstNameAlphabet")
            val securedFirstNameAlphabet = SecureString(firstNameAlphabet)
            val lastNameAlphabet = item.getString("lastNameAlphabet")
            val securedLastNameAlphabet = SecureString(lastNameAlphabet)
            val firstNameRoman = item.getString("firstNameRoman")
            val securedFirstNameRoman = SecureString(firstNameRoman)
            val lastNameRoman = item.getString("lastNameRoman")
            val securedLastNameRoman = SecureString(lastNameRoman)
            val cityAlphabet = item.getString("cityAlphabet")
            val securedCityAlphabet = SecureString(cityAlphabet)
            val streetAlphabet = item.getString("streetAlphabet")
            val securedStreetAlphabet = SecureString(streetAlphabet)
            val street2Alphabet = item.getString("street2Alphabet")
            val securedStreet2Alphabet = SecureString(street2Alphabet)
            val district = item.getString("district")
            val securedDistrict = SecureString(district)
            val building = item.getString("building")
            val securedBuilding = SecureString(building)
            val callback = VaultItemUpdateHelper.VaultItemCRUDCallback(success, failure, item)
            val backgroundTask = IdentitiesBackgroundTask(callback)
            val taskParams = LinkedList<Any?>(listOf<Any?>(1,
                guid,
                securedCardName,
                SecureString(region),
                SecureString(title),
                securedFirstName,
                securedMiddleName,
                securedLastName,
                securedDobDay,
                securedDobMonth,
                securedDobYear,
                genderValue,
                isSecure,
                securedEmail,
                securedPhoneWork,
                securedPhoneHome,
                securedMobile,
                SecureString(addressGuid),
                securedStreet,
                securedStreet2,
                securedStreet3,
                securedApartment,
                securedCity,
                securedState,
                securedPostal,
                securedFirstNameAlphabet,
                securedLastNameAlphabet,
                securedFirstNameRoman,
                securedLastNameRoman,
                securedStreetAlphabet,
                securedStreet2Alphabet,
                securedCityAlphabet,
                securedLastName2,
                isFavorite,
                securedDistrict,
                securedBuilding))

            // Same list rewrite: [1, guid, cardName, …] becomes [3, cardName, …].
            if(guid.isNullOrEmpty()){
                taskParams.removeAt(0)
                taskParams.add(0, 3)
                taskParams.removeAt(1)
            }

            backgroundTask.execute(*taskParams.toTypedArray())
        } catch (e: Exception) {
            failure.invoke(e.message ?: e.toString())
        }
    }

    /**
     * Gives the key that fetchAllVaultItems uses for a data type; both wallet kinds share
     * "wallet". null or any unlisted type returns null through the else branch.
     */
    fun getItemTypeStringForAllItemMap(vaultDataType: VaultDataType?): String? {
        var type: String? = null
        type = when (vaultDataType) {
            VaultDataType.WALLET_BANK, VaultDataType.WALLET_CREDIT_CARD -> "wallet"
            VaultDataType.LOGINS -> "login"
            VaultDataType.ADDRESSES -> "address"
            VaultDataType.NOTES -> "note"
            VaultDataType.FAVORITES -> "favourites"
            else -> return type
        }
        return type
    }

    /**
     * Gives the per-item type string that onVaultItemChanged sends. Recovery and tag changes get
     * their own strings, and null or an unlisted type gives null.
     */
    fun getVaultItemTypeString(vaultDataType: VaultDataType?): String? {
        var type: String? = null
        type = when (vaultDataType) {
            VaultDataType.WALLET_BANK -> "bankAc"
            VaultDataType.WALLET_CREDIT_CARD -> "creditCard"
            VaultDataType.LOGINS -> "login"
            VaultDataType.ADDRESSES -> "address"
            VaultDataType.NOTES -> "note"
            VaultDataType.RECOVERY -> "recoveryOptions"
            VaultDataType.TAGS -> "tags"
            else -> return type
        }
        return type
    }

    /**
     * Bundle form of the vault state. vaultStatus is written only when forced local and the status
     * is not pending. Example: forced, local vault empty, network up gives pending, so no
     * vaultStatus; forced with a local vault gives "available"; not forced leaves pending null, so
     * vaultStatus is never written. state is null whenever the vault is unavailable.
     */
    fun getVaultInfoBundle(forceGetLocalVaultInfo: Boolean): Bundle? {
        var vaultInfoBundle: Bundle? = null
        try {
            val isLocalVaultAvailable = !vaultManager.isLocalVaultEmpty()
            val isNetworkAvailable = IdscUtils.isNetworkAvailable(reactContext)
            // only set when forced to local: an empty local vault with network means the status is still unknown
            val isVaultStatusPending: Boolean? =
                if (forceGetLocalVaultInfo) !isLocalVaultAvailable && isNetworkAvailable else null
            val isVaultAvailable =
                if (forceGetLocalVaultInfo) isLocalVaultAvailable else !vaultManager.isVaultEmpty()
            val isVaultOpen = vaultManager.isVaultOpen()
            val passwordHint = vaultManager.getVaultPasswordHint()
            val isPinInstalled = ConfigurationManager.getInstance().isPinInstalled(IdscPreference.getNaGuid())
            val isBiometricsAvailable =
                ReactWrapperManager.getWrapper(BiometricWrapper::class.java).isBiometricUnlockAvailable()
            val bundle = Bundle()
            if (isVaultStatusPending != null && !isVaultStatusPending) {
                bundle.putString("vaultStatus", if (isVaultAvailable) "available" else "notAvailable")
            }
            bundle.putString("state", if (isVaultAvailable) (if (isVaultOpen) "unlocked" else "locked") else null)
            bundle.putString("passwordHint", passwordHint)
            bundle.putBoolean("pinAvailable", isPinInstalled)
            bundle.putBoolean("biometricsAvailable", isBiometricsAvailable)
            bundle.putString("email", IdscPreference.getNA())
            bundle.putBoolean(
                "isRandomizedKeypadEnabled",
                ConfigurationManager.getInstance().isRandomizeKeypadEnable(IdscPreference.getNaGuid())
            )
            // IOException or AuthExpireException leave this unassigned, so the method returns
            // null.
            vaultInfoBundle = bundle
        } catch (e: IOException) {
        } catch (e: AuthExpireException) {
        }
        return vaultInfoBundle
    }

    /**
     * Cards come first, then bank accounts. One failing conversion returns null for the whole
     * wallet, dropping rows already pushed.
     */
    private fun buildWalletArray(
        cardList: List<VaultDataObject.Card>,
        bankAccList: List<VaultDataObject.BankAccount>
    ): WritableArray? {
        var cardMap: WritableMap?
        var accountMap: WritableMap?
        val walletArray = Arguments.createArray()
        for (creditCard in cardList) {
            try {
                cardMap = cardToMap(creditCard)
                walletArray.pushMap(cardMap)
            } catch (exception: IllegalStateException) {
                exception.localizedMessage?.let { SentryLogcatAdapter.e("Error parsing Credit Card", it) }
                return null
            }
        }
        for (bankAcc in bankAccList) {
            try {
                accountMap = bankAccountToMap(bankAcc)
                walletArray.pushMap(accountMap)
            } catch (exception: IllegalStateException) {
                exception.localizedMessage?.let { SentryLogcatAdapter.e("Error parsing Bank Acc", it) }
                return null
            }
        }
        return walletArray
    }

    /**
     * Answers with one list from the shared load. bankAc, creditCard and wallet all return the
     * same combined wallet array, and an unlisted type logs and fails with "vaulteventNotFound".
     */
    private fun fetchVaultItemsByType(itemType: String?, success: Callback, failure: Callback) {
        scope.launch {
            try {
                val allVaultItems = getAllVaultItems()
                val it = allVaultItems?.get()
                if(it == null){
                    failure.invoke("Vault items not found")
                } else {
                    var isHandled = true
                    when (itemType) {
                        "login" -> success.invoke(loginsToArray(it.logins))
                        "address" -> success.invoke(identitiesToArray(it.identity))
                        "wallet" -> success.invoke(buildWalletArray(it.cards, it.bankAccount))
                        "bankAc" -> success.invoke(buildWalletArray(it.cards, it.bankAccount))
                        "creditCard" -> success.invoke(buildWalletArray(it.cards, it.bankAccount))
                        "note" -> success.invoke(notesToArray(it.notes))
                        "favourites" -> success.invoke(entitiesToArray(it.favorite))
                        else -> isHandled = false
                    }

                    if (!isHandled) {
                        SentryLogcatAdapter.e("Vaultevent NOT FOUND", "" + itemType)
                        failure.invoke("vaulteventNotFound")
                    }
                }
            } catch (e: Exception) {
                failure.invoke(e.message)
            }
    }
    }

    /**
     * Refreshes the manager's cache only when it is no longer valid, then reads all five counts
     * from it, so the counts come from the same cache.
     */
    private fun fetchVaultItemCounts(success: Callback, failure: Callback) {
        scope.launch {
            try {
                val itemCountMap = Arguments.createMap()

                if (!vaultManager.isCacheValid()) {
                    vaultManager.refreshCache()
                }

                itemCountMap.putInt("login", vaultManager.getLoginNum())
                itemCountMap.putInt("favourites", vaultManager.getFavoritesNum())
                itemCountMap.putInt("address", vaultManager.getIdentitiesNum())
                itemCountMap.putInt("note", vaultManager.getNotesNum())
                itemCountMap.putInt("wallet", vaultManager.getWalletNum())
                success.invoke(itemCountMap)
            } catch (e: Exception) {
                failure.invoke(e.message ?: e.toString())
            }
        }
    }


    /**
     * Subscribes to both message channels this wrapper answers and joins the vault change
     * observers. Called from the init block during construction.
     */
    override fun init() {
        listen("bec845ff-60d9-4508-8abc-af74ffbb3198")
        listen("unlockEvent")
        VaultChangeMonitor.registerVaultChangeObserver(this)
    }

    private fun buildVaultInfoMap(forceGetLocalVaultInfo: Boolean): WritableMap? {
        return buildVaultInfoMapWithDescription(forceGetLocalVaultInfo, null)
    }

    /**
     * Map form of the vault state. Unlike getVaultInfoBundle it always writes vaultStatus, and it
     * adds the description and the recovery-kit fields. Each caught exception leaves the result
     * null; sendVaultInfoEvent then sends nothing, and getVaultInfo retries with local data.
     */
    private fun buildVaultInfoMapWithDescription(forceGetLocalVaultInfo: Boolean, description: String?): WritableMap? {
        var vaultInfoMap: WritableMap? = null
        try {
            val isVaultAvailable =
                if (forceGetLocalVaultInfo) !vaultManager.isLocalVaultEmpty() else !vaultManager.isVaultEmpty()
            val isVaultOpen = vaultManager.isVaultOpen()
            val passwordHint = vaultManager.getVaultPasswordHint()
            val isPinInstalled = ConfigurationManager.getInstance().isPinInstalled(IdscPreference.getNaGuid())
            val recoveryKit: VaultRecoveryKit? = vaultManager.getRecoveryKitV2(false)
            val recoveryType: String
            val recoveryDeviceIdentity: String
            val recoveryLastUpdate: Double
            // Without a kit or its lastUpdate, the recovery fields fall back to "", 0.0 and "".
            if (recoveryKit != null && recoveryKit.lastUpdate != null) {
                recoveryType = recoveryKit.sourceType
                recoveryDeviceIdentity = recoveryKit.sourceIdentifier
                recoveryLastUpdate = recoveryKit.lastUpdate!!.toDouble()
            } else {
                recoveryType = ""
                recoveryLastUpdate = 0.0
                recoveryDeviceIdentity = ""
            }
            val isBiometricsAvailable =
                ReactWrapperManager.getWrapper(BiometricWrapper::class.java).isBiometricUnlockAvailable()
            val infoMap = Arguments.createMap()
            infoMap.putString("vaultStatus", if (isVaultAvailable) "available" else "notAvailable")
            infoMap.putString("state", if (isVaultAvailable) (if (isVaultOpen) "unlocked" else "locked") else null)
            infoMap.putString("passwordHint", passwordHint)
            infoMap.putBoolean("pinAvailable", isPinInstalled)
            infoMap.putBoolean("biometricsAvailable", isBiometricsAvailable)
            infoMap.putString("email", IdscPreference.getNA())
            infoMap.putBoolean(
                "isRandomizedKeypadEnabled",
                ConfigurationManager.getInstance().isRandomizeKeypadEnable(IdscPreference.getNaGuid())
            )
            infoMap.putString("description", description)
            infoMap.putString("recoveryType", recoveryType)
            infoMap.putString("recoveryDeviceIdentity", recoveryDeviceIdentity)
            infoMap.putDouble("recoveryLastUpdate", recoveryLastUpdate)
            // True only when both values are set. Example: lastUpdate 5 with type "x" gives true,
            // and lastUpdate 0.0 gives false whatever the type.
            infoMap.putBoolean("recoverySetUp", recoveryLastUpdate > 0.0 && recoveryType.length > 0)
            vaultInfoMap = infoMap
        } catch (e: IOException) {
        } catch (e: AuthExpireException) {
        } catch (e: VaultException) {
            e.printStackTrace()
        } catch (e: InvalidVaultPasswordException) {
            e.printStackTrace()
        } catch (e: RatingThresholdException) {
            e.printStackTrace()
        }
        return vaultInfoMap
    }

    /**
     * Pushes vault info built from the local vault only, together with the given description.
     */
    fun notifyLocalVaultInfoChanged(description: String?) {
        sendVaultInfoEvent(buildVaultInfoMapWithDescription(true, description))
    }

    @JvmOverloads
    fun notifyVaultInfoChanged(description: String? = null) {
        val runnable = Runnable { postVaultInfoChanged(this, description) }
        if (Utils.isOnline(reactContext) && SSOAccountInfo.isSSOLoggedIn()) {
            IdscPreference.getAccountAccessToken(VaultInfoChangedCallback(runnable))
        } else {
            runnable.run()
        }
    }

    /**
     * Adds the channel marker and itemType to the caller's map and sends it. The map passed in is
     * changed. A send failure is only logged, so callers never see it.
     */
    fun notifyVaultChanged(
        itemType: String?,
        vaultItemMap: WritableMap
    ) {
        vaultItemMap.putString(
            "bec845ff-60d9-4508-8abc-af74ffbb3198",
            "vaultItemChanged"
        )
        vaultItemMap.putString("itemType", itemType)
        try {
            sendMessage(vaultItemMap)
        } catch (e: MfwException) {
            SentryLogcatAdapter.e(logTag, "Sending Vault item change notification failed ")
        }
    }

    /**
     * Entry point for every vault and unlock message. Each branch answers through the callbacks
     * itself or hands them to a helper, and many branches return early after a failure. Only an
     * unknown name clears isHandledEvent, which leads to the single "vaulteventNotFound" failure
     * at the end.
     */
    override fun onMfwEvent(
        eventInfo: ReadableMap,
        successCallBack: Callback,
        failureCallBack: Callback
    ) {
        val vaultEventType =
            if (eventInfo.hasKey("vaultEventType") && eventInfo.getString("vaultEventType") != null) eventInfo.getString(
                "vaultEventType"
            ) else eventInfo.getString("unlockEventType")
        if (vaultEventType == null) {
            failureCallBack.invoke("vaulteventNotFound")
            return
        }
        var isHandledEvent = true
        when (vaultEventType) {
            "eec66dc2-84b6-11ec-a8a3-0242ac120002", "868a66ce-841a-11ec-a8a3-0242ac120002" -> if (vaultManager.isVaultOpen()) {
                val vaultItemType = eventInfo.getString("itemType")
                if (vaultItemType == null) {
                    failureCallBack.invoke("vaultItemNotFound")
                    return
                }
                val item = eventInfo.getMap("data")
                if (item == null) {
                    failureCallBack.invoke("vaulteventParamsMissing")
                    return
                }
                // For the second of the two event ids, the data map must carry a guid, or the
                // event fails with "vaulteventParamsMissing".
                if (vaultEventType == "868a66ce-841a-11ec-a8a3-0242ac120002" &&
                    (item.getString("guid") == null || vaultEventType == "eec66dc2-84b6-11ec-a8a3-0242ac120002")) {
                    failureCallBack.invoke("vaulteventParamsMissing")
                    return
                }
                addOrUpdateItem(item, vaultItemType, successCallBack, failureCallBack)
            } else {
                failureCallBack.invoke("Vault is not AUTHETICATED")
            }
            "verifyPassword" -> {
                // A data map with passwordToVerify is required; the result arrives later through
                // onPasswordVerified.
                val vaultMasterPassword =
                    eventInfo.getMap("data")
                if (vaultMasterPassword == null || vaultMasterPassword.getString(
                        "passwordToVerify"
                    ) == null
                ) {
                    failureCallBack.invoke("vaulteventParamsMissing")
                    return
                }
                verifyPassword(
                    vaultMasterPassword.getString("passwordToVerify"),
                    successCallBack,
                    failureCallBack
                )
            }
            "unlockWithPassword" -> {
                // A data map with a password is required before the password unlock is attempted.
                val unlockUserData =
                    eventInfo.getMap("data")
                if (unlockUserData == null || unlockUserData.getString("password") == null) {
                    failureCallBack.invoke("vaulteventParamsMissing")
                    return
                }
                unlockHelper.unlockVault(
                    unlockUserData.getString("password"),
                    BaseFragment.AuthenticationType.kPassword,
                    successCallBack,
                    failureCallBack
                )
            }
            "unlockWithPin" -> {
                // A missing data map fails here. A missing pin inside it is passed on as null.
                val unlockpin = eventInfo.getMap("data") ?: run {
                    failureCallBack.invoke("vaulteventParamsMissing")
                    return
                }
                // Offline reports a failure and returns, so the unlock is not attempted.
                if (!Utils.isOnline(reactContext)) {
                    failureCallBack.invoke("DeviceOffline")
                    return
                }
                unlockHelper.unlockVault(
                    unlockpin.getString("pin"), BaseFragment.AuthenticationType.kPin,
                    successCallBack,
                    failureCallBack
                )
            }
            "unlockUsingBiometrics" -> unlockHelper.unlockVault(
                null, BaseFragment.AuthenticationType.kFingerPrint,
                successCallBack,
                failureCallBack
            )
            "signOut" -> AsyncHandler.postInMainThread(Runnable {
                // Runs on the main thread through postInMainThread, since it may finish the
                // current Activity.
                performManualLogout(
                    this@VaultWrapper,
                    successCallBack
                )
            })

            "vaultUnlockCompleted" -> notifyVaultUnlockListeners()

            "getVaultInfo" -> {
                // Only SSO-signed-in users get vault info. It fails early when there is no local
                // vault and the current activity reports no network, because nothing could then be
                // read.
                if (SSOAccountInfo.isSSOLoggedIn()) {
                    if (vaultManager.isLocalVaultEmpty() && !IdscUtils.isNetworkAvailable(
                            reactContext
                                .currentActivity
                        )
                    ) {
                        failureCallBack.invoke("no local vault is present and also no internet is available to check online vault.")
                        return
                    }
                    getVaultInfo(successCallBack, failureCallBack)
                } else {
                    // Called with no arguments, so JavaScript receives no reason.
                    failureCallBack.invoke()
                }
            }

           "0165111c-2249-4f54-a950-0fa504aa8e2a" -> successCallBack.invoke(
                FingerprintManager.getInstance().getMid().toString()
            )

           "getOID" -> {
                // -1 is the value treated as "no user id" and reported as a failure.
                val oid = IdscPreference.getUserId()
                if (oid != -1L) {
                    successCallBack.invoke(oid.toString())
                } else {
                    failureCallBack.invoke("Unable to fetch OID")
                }
            }

           "5e06aee8-2aeb-43f6-ac41-27af6fde41ad" -> successCallBack.invoke(IdscProperties.getEnvironment())

           "3a698d27-b035-4350-a481-601a4d59c27a" -> setFavorite5(
                eventInfo.getMap("data"),
                successCallBack,
                failureCallBack
            )

           "getAllTags" -> fetchAllTags(successCallBack, failureCallBack)
           "removeTagsFromVaultItem" -> removeTagsFromItem(
                eventInfo,
                successCallBack,
                failureCallBack
            )
           "addTagsToVaultItem" -> addTagsToItem(
                eventInfo,
                successCallBack,
                failureCallBack
            )
           "e60cbe02-f109-4664-8bcf-e80b3c9c9f44" -> {
                // Here data is a plain string holding the guid of the item to delete, not a map.
                val itemType = eventInfo.getString("itemType")
                val data = eventInfo.getString("data")
                if (itemType == null || itemType.isEmpty() || data == null || data.isEmpty()) {
                    failureCallBack.invoke("Invalid item to delete")
                    return
                }
                deleteItem(itemType, data, successCallBack, failureCallBack)
            }

           "getResetRecommendationShowFlags" -> getResetPasswordRecommendationFlags(
                successCallBack,
                failureCallBack
            )
           "484ad94f-764b-4627-89ff-18ebd3a3ca9d" -> successCallBack.invoke(
                Utils.getVersion(
                    reactContext,
                    "3726"
                )
            )
           "getAllVaultItems" -> {

                Log.d("MORGAN", "GET_ALL_VAULT_ITEMS")
                // Listing needs an open vault; the load itself runs on the IO scope.
                if (vaultManager.isVaultOpen()) {
                    fetchAllVaultItems(successCallBack, failureCallBack)
                } else {
                    failureCallBack.invoke("Vault is not AUTHETICATED")
                }

           }
             "0f56d613-bbc2-49a7-bede-f7d47a929037" -> {
                 // Copies a login's stored value to the clipboard. The vault must be open and guid
                 // present; a missing guid fails with no message.
                 if (!vaultManager.isVaultOpen()) {
                     failureCallBack.invoke("Vault is not AUTHETICATED")
                     return
                 }
                 var guid = eventInfo.getString("guid")

                 if(guid == null){
                     failureCallBack.invoke()
                     return
                 }

                 // The value is read by guid from the logins data with these arguments, and the
                 // result is placed on the clipboard.
                 val password = vaultManager.getVaultDataByGuid(
                     guid,
                     4,
                     VaultDataType.LOGINS
                 )

                 // Throws NullPointerException when reactContext is null; nothing here catches it.
                 val clipboard = reactContext!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                 clipboard.setPrimaryClip(ClipData.newPlainText("Password Copied", password))
                 successCallBack.invoke("password copied successfully")
           }

             "d3183f87-1922-4bb8-a04c-148c11c5bd0f" -> {
                // Returns only the account email.
                val accountInfo = Arguments.createMap()
                accountInfo.putString("email", IdscPreference.getNA())
                successCallBack.invoke(accountInfo)
            }

            "e50e6440-8404-11ec-a8a3-0242ac120002" -> {
                // Single item fetch. It needs an open vault, then itemType and guid, each with its
                // own error string.
                if (vaultManager.isVaultOpen()) {
                    val itemType = eventInfo.getString("itemType")
                    val itemGuid = eventInfo.getString("guid")
                    if (itemType == null) {
                        failureCallBack.invoke("vaultItemNotFound")
                        return
                    }
                    if (itemGuid == null) {
                        failureCallBack.invoke("vaultItemGUIDNotFound")
                        return
                    }
                    fetchVaultItem(itemGuid, itemType, successCallBack, failureCallBack)
                } else {
                    failureCallBack.invoke("Vault is not AUTHETICATED")
                }
            }
            "467edb8e-059c-4bff-b554-6e0969c2b8ff" -> if (SSOAccountInfo.isSSOLoggedIn()) {
                // Counts are gated on SSO sign-in, not on the vault being open.
                fetchVaultItemCounts(successCallBack, failureCallBack)
            } else {
                failureCallBack.invoke("Vault is not AUTHETICATED")
            }
            "c9993c8d-88fe-475d-a517-8c6ad9661ed9" -> if (vaultManager.isVaultOpen()) {
                // List fetch for one type. It needs an open vault and an itemType.
                val itemType = eventInfo.getString("itemType")
                if (itemType == null) {
                    failureCallBack.invoke("vaultItemNotFound")
                    return
                }
                fetchVaultItemsByType(itemType, successCallBack, failureCallBack)
            } else {
                failureCallBack.invoke("Vault is not AUTHETICATED")
            }
            "c648db6c-4db9-4649-ac93-e93baba48e72" -> {
                // Reports when to ask for feedback. A stored interval overrides the requested one
                // unless it is -1: stored -1 with request 30 gives 30, stored 60 gives 60.
                // lastShownEpochTime is converted from ms to s, so 90,000 gives 90. A missing data
                // map throws at the !!.
                val lastTimeShownFeedbackDialog =
                    ConfigurationManager.getInstance().getTimeToShowFeedbackDialog()
                val numberOfAppLaunch = ConfigurationManager.getInstance().getAppLaunchCount()
                val deferDuration =
                    (eventInfo.getMap("data") as ReadableNativeMap?)!!.getDouble(
                        "feedbackRequestDeferDuration"
                    ).toLong()
                val defaultFeedbackDeferDuration =
                    ConfigurationManager.getInstance().getTimeIntervalToTriggerRateAppDialog()
                val actualDeferDuration =
                    if (defaultFeedbackDeferDuration == -1L) deferDuration else defaultFeedbackDeferDuration
                // Checks whether any installed activity can open the store page for this package.
                // If none can, a ping is sent, and canOpenStoreURL tells JavaScript the result.
                val uri =
                    Uri.parse("market://details?id=" + reactContext!!.applicationContext.packageName)
                val rateAppIntent = Intent(Intent.ACTION_VIEW, uri)
                val canOpenStoreUrl = reactContext.packageManager
                    .queryIntentActivities(rateAppIntent, 0).size > 0
                if (!canOpenStoreUrl) {
                    PingRateAppDialog.sendPingForRateAppDialog("H")
                }
                val responseData = Arguments.createMap()
                responseData.putDouble(
                    "deferDuration",
                    actualDeferDuration.toDouble()
                )
                responseData.putDouble(
                    "lastShownEpochTime",
                    TimeUnit.MILLISECONDS.toSeconds(lastTimeShownFeedbackDialog).toDouble()
                )
                responseData.putInt(
                    "numberOfAppLaunches",
                    numberOfAppLaunch
                )
                responseData.putBoolean("canOpenStoreURL", canOpenStoreUrl)
                successCallBack.invoke(responseData)
            }
            "6e062752-349b-49cd-b253-88682575f753" -> {
                // Records now as the last time the dialog was handled and stores the requested
                // interval, which the branch above will then prefer over the request. No callback
                // is invoked here.
                val feedbackDialogNotShownDuration =
                    (eventInfo.getMap("data") as ReadableNativeMap?)!!.getDouble(
                        "feedbackRequestDeferDuration"
                    ).toLong()
                ConfigurationManager.getInstance().setTimeToShowFeedbackDialog(System.currentTimeMillis())
                ConfigurationManager.getInstance().setTimeIntervalToTriggerRateAppDialog(
                    feedbackDialogNotShownDuration
                )
            }
            "getPinFailCount" -> {
                // Wraps the stored PIN failure count in a map under pinFailCount.
                val failedPinCount = Arguments.createMap()
                failedPinCount.putInt("pinFailCount", IdscPreference.getPinFailCount())
                successCallBack.invoke(failedPinCount)
            }
            "getVaultRecoveryInfo" -> {
                // forceDownload is read from the event's top level and passed with the callbacks
                // to VaultRecoveryHelper.
                val forceDownload =
                    eventInfo.getBoolean("forceDownload")
                VaultRecoveryHelper.getVaultRecoveryKitInfo(
                    reactContext!!,
                    forceDownload,
                    successCallBack,
                    failureCallBack
                )
            }
            "createVaultRecoveryKey" -> {
                // Null and empty passwords are both rejected by TextUtils.isEmpty, which makes the
                // !! below safe from null.
                val password =
                    eventInfo.getString("recoveryPassword")
                if (TextUtils.isEmpty(password)) {
                    failureCallBack.invoke("No recovery password provided")
                } else {
                    VaultRecoveryHelper.createVaultRecoveryKit(
                        reactContext!!,
                        password!!,
                        successCallBack,
                        failureCallBack
                    )
                }
            }
            "unlockVaultWithRecoveryKey" -> {
                // Same empty check as createVaultRecoveryKey before the kit is downloaded.
                val passkey =
                    eventInfo.getString("recoveryPassword")
                if (TextUtils.isEmpty(passkey)) {
                    failureCallBack.invoke("No recovery password provided")
                } else {
                    VaultRecoveryHelper.downloadRecoveryKit(
                        reactContext!!,
                        passkey!!,
                        successCallBack,
                        failureCallBack
                    )
                }
            }
            "forceRefreshVaultItems" -> forceRefreshItems(eventInfo, successCallBack, failureCallBack)
            else -> {
                // The name is logged here; the failure itself is sent after the when.
                SentryLogcatAdapter.e("Vaultevent NOT FOUND", vaultEventType)
                isHandledEvent = false
            }
        }
        if (!isHandledEvent) {
            failureCallBack.invoke("vaulteventNotFound")
        }
    }

    /**
     * Exposes the React context, which may be null.
     */
    fun getContext(): Context? {
        return reactContext
    }

    /**
     * Ignores the changed items and sends only their type, with an empty map, so JavaScript
     * reloads that list. An unmapped type sends itemType null.
     */
    override fun onVaultItemChanged(
        vaultItem: List<VaultData>?,
        vaultItemType: VaultDataType?
    ) {
        val itemType = getVaultItemTypeString(vaultItemType)
        val vaultItemMap = Arguments.createMap()
        notifyVaultChanged(itemType, vaultItemMap)
    }

    /**
     * Null is ignored; adding the same listener twice makes it fire twice.
     */
    fun registerUnlockListener(listener: VaultUnlockListener?) {
        if (listener != null) {
            unlockListeners.add(listener)
        }
    }

    /**
     * Removes every entry that VaultUnlockListenerMatcher accepts for the given listener.
     */
    fun unRegisterUnlockListener(listener: VaultUnlockListener?) {
        if (listener != null) {
            unlockListeners.removeIf(VaultUnlockListenerMatcher(listener))
        }
    }

    /**
     * Runs on the thread that delivered vaultUnlockCompleted. A listener must not register or
     * unregister from inside onVaultUnlocked, because the list is being iterated.
     */
    private fun notifyVaultUnlockListeners() {
        for (vaultUnlockListener in unlockListeners) {
            vaultUnlockListener.onVaultUnlocked()
        }
    }

    /**
     * Starts ValidateVaultPassword and routes its outcome to onPasswordVerified. An
     * UnsupportedEncodingException raised while building the task is reported as
     * "vaulteventParamsMissing".
     */
    private fun verifyPassword(passwordToVerify: String?, successCallback: Callback, failureCallback: Callback) {
        try {
            ValidateVaultPassword(
                { isValid, e -> onPasswordVerified(successCallback, failureCallback, isValid, e) },
                SecureString(passwordToVerify)
            ).execute()
        } catch (e: UnsupportedEncodingException) {
            failureCallback.invoke("vaulteventParamsMissing")
        }
    }

    /**
     * Pairs a success and a failure callback; both can be reassigned.
     */
    class CallbackWrapper(var success: Callback, var failure: Callback)

    /**
     * A null map sends nothing. Otherwise the info goes under "data" with the
     * vaultUnlockInfoChanged marker, and a send failure is only logged.
     */
    private fun sendVaultInfoEvent (vaultInfo: WritableMap?) {
        if (vaultInfo != null) {
            val eventData = Arguments.createMap()
            eventData.putString("unlockEvent", "vaultUnlockInfoChanged")
            eventData.putMap("data", vaultInfo)
            try {
                sendMessage(eventData)
            } catch (e: MfwException) {
                SentryLogcatAdapter.e(logTag, "Sending Vault item change notification failed ")
            }
        }
    }

    /**
     * Decides on the IO scope whether to read only the local vault: yes when there is no network,
     * no access token, or when that check throws. Example: network and token present means online
     * read; if that returns null, a local read is tried; if that also returns null, failure is
     * called with no arguments.
     */
    private fun getVaultInfo(
        successCallBack: Callback,
        failureCallBack: Callback
    ) {
        scope.launch {
            val forceGetLocalVaultInfo = try {
                (!IdscUtils.isNetworkAvailable(reactContext) ||
                        IdscPreference.getAccessToken() == null)
            } catch (ignored: Exception) {
                true
            }
            var vaultInfoMap =
                buildVaultInfoMap(
                    forceGetLocalVaultInfo
                )
            if (vaultInfoMap == null) {
                vaultInfoMap = if (!forceGetLocalVaultInfo) {
                    buildVaultInfoMap(true)
                } else {
                    null
                }
            }
            if (vaultInfoMap != null) {
                successCallBack.invoke(vaultInfoMap)
            } else {
                failureCallBack.invoke()
            }
        }
    }


    companion object {

        /**
         * Simple class name, shared by all log calls in this class.
         */
        private val logTag = VaultWrapper::class.java.simpleName

        /**
         * Public read-only access to the log tag.
         */
        val TAG: String
        get() = logTag

        /**
         * Body of the shared load. supplyAsync without an executor runs it on the common
         * ForkJoinPool.
         */
        private fun fetchVaultItemsSync(wrapper: VaultWrapper): VaultItems? {
              return wrapper.vaultManager.getAllVaultItems()
        }

        /**
         * Moves the map building and sending onto AsyncHandler instead of the caller's thread.
         */
        private fun postVaultInfoChanged(wrapper: VaultWrapper, description: String?) {
            AsyncHandler.post { sendVaultInfoChanged(wrapper, description) }
        }

        /**
         * Signed-in SSO users get online vault info; everyone else gets local-only info.
         */
        private fun sendVaultInfoChanged(wrapper: VaultWrapper, description: String?) {
            val updatedVaultInfo =
                wrapper.buildVaultInfoMapWithDescription(!SSOAccountInfo.isSSOLoggedIn(), description)
            wrapper.sendVaultInfoEvent(updatedVaultInfo)
        }

        /**
         * IllegalStateException and InvalidVaultPasswordException both count as a wrong password
         * and give success(false). Any other exception gives failure with no arguments. Without an
         * exception the validator's own result is passed, for example success(true).
         */
        private fun onPasswordVerified(
            successCallback: Callback,
            failureCallback: Callback,
            success: Boolean,
            e: Exception?
        ) {
            if (e is IllegalStateException || e is InvalidVaultPasswordException) {
                successCallback.invoke(false)
                return
            } else if (e != null) {
                failureCallback.invoke()
            } else {
                successCallback.invoke(success)
            }
        }
    }

}

/*
 * Lets the autofill flow unlock the vault and then hand control to React Native screens that pick,
 * add or fill logins. The base class calls isAuthenticated and authenticate, which check SSO login
 * first and the vault second. Depending on the result, the activity sends the user back to the
 * app, shows an unlock screen and waits for an unlock broadcast, or calls onSuccess. The React
 * Native screens answer through autofillListener, which is registered only after the wrappers are
 * ready, so initWrappers must run before buildInitBundle can fill its bundles. Receivers and
 * listeners added in onCreate and showAutofillFragment are removed in onDestroy.
 */
package com.lanretro.mobile.idsafe.autofillservice

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.annotation.RequiresApi
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.facebook.react.ReactInstanceManager
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap
import com.evtevo.autofill.AutofillSDK
import com.evtevo.autofill.autofillservice.auth.AutoFillBaseAuthActivity
import com.evtevo.autofill.autofillservice.auth.AutofillVaultInterface
import com.evtevo.autofill.model.LoginItem
import com.evtevo.autofill.model.VaultStatus
import com.evtevo.autofill.ping.AutofillPingUtils
import com.evtevo.autofill.ping.PingManager
import com.lanretro.helper.IdscLoginItem
import com.lanretro.idsc.IdscAuthExpiredReceiver
import com.lanretro.idsc.IdscPreference
import com.lanretro.idsc.IdscProperties
import com.lanretro.mobile.idsafe.R
import com.lanretro.mobile.idsafe.SafeBrowserApp
import com.lanretro.mobile.idsafe.autofillservice.authentication.AutofillVaultInterfaceImpl
import com.lanretro.mobile.idsafe.cloudconnect.SSOAccountInfo
import com.lanretro.mobile.idsafe.ping.PingAutofillExt
import com.lanretro.mobile.idsafe.ping.PingImplement
import com.lanretro.mobile.idsafe.ping.TelemetryManager
import com.lanretro.mobile.idsafe.ui.reactfragment.RNHostFragment
import com.lanretro.mobile.idsafe.util.AsyncHandler
import com.lanretro.mobile.idsafe.util.DataHolder
import com.lanretro.mobile.idsafe.util.Utils
import com.lanretro.mobile.idsafe.wrapper.AccountsWrapper
import com.lanretro.mobile.idsafe.wrapper.AutofillWrapper
import com.lanretro.mobile.idsafe.wrapper.DeviceInfoWrapper
import com.lanretro.mobile.idsafe.wrapper.ReactWrapperManager
import com.lanretro.mobile.idsafe.wrapper.VaultWrapper
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager
import com.lanretro.vault.VaultManager

class VaultAuthActivity : AutoFillBaseAuthActivity() {

    /**
     * Comes from the application's ReactNativeHost in onCreate and receives this activity's
     * resume, pause and destroy events, so hosted React Native fragments follow its lifecycle.
     */
    private var reactInstanceManager: ReactInstanceManager? = null
    /**
     * These wrappers stay null until initWrappers runs; until then buildInitBundle stores null
     * bundles for vaultInfo, accountsData and deviceInfo.
     */
    private var autofillWrapper: AutofillWrapper? = null
    private var vaultWrapper: VaultWrapper? = null
    private var deviceInfoWrapper: DeviceInfoWrapper? = null
    private var accountsWrapper: AccountsWrapper? = null
    /**
     * Extra set when sendLoginList relaunches this activity because the vault is locked.
     */
    private val IME_SEARCH_EXTRA_KEY = "is_from_ime_search_option"
    /**
     * Environment name compared case-insensitively in applySecureFlag; in that environment
     * FLAG_SECURE is never set.
     */
    private val IDS_SC_ENV_INTEGRATION = "int"
    /**
     * Set by showAddLoginDialog and showSearchDialog, read through URL, and sent back to React
     * Native as the url entry in sendLoginList.
     */
    var url = ""
    private val FAVICON_URL = "favIconURL"
    private val GUID_CAMEL = "guid"
    private val LOGIN_URL = "loginURL"
    private val SUB_TITLE = "subTitle"
    private val TITLE = "title"
    private val URL_KEY = "url"
    private val ITEM_TYPE = "itemType"
    private val ITEM_TYPE_LOGIN = "login"
    private val IS_SECURE = "isSecure"
    private val IS_PASSWORD_EMPTY = "isPasswordEmpty"

    /**
     * Receives calls from the React Native screens through AutofillWrapper; every result goes back
     * through the success or failure callback that the screen passes in.
     */
    private val autofillListener = object : AutofillWrapper.AutofillControllerListener {
        @RequiresApi(Build.VERSION_CODES.M)
        override fun addItemAndFill(
            parameters: ReadableMap,
            success: Callback?,
            failure: Callback?
        ) {
            val itemType = parameters.getString(ITEM_TYPE)
            val loginData = parameters.getMap("data")

            // Only the login item type is handled; for any other type neither callback is invoked.
            if (itemType == ITEM_TYPE_LOGIN) {
                // With the vault open, the login is saved and filled at once; otherwise the
                // add-login screen is shown with the same data and the callbacks are not invoked
                // here.
                if (VaultManager.getInstance().isVaultOpen()) {
                    saveLoginToVault(loginData, success, failure)
                } else {
                    showAutofillFragment(loginData, success, failure)
                }
            }
        }

        override fun dismissAutofill(success: Callback?, failure: Callback?) {
            // The cancel result is set and success is invoked before finish, so the screen hears
            // back before the activity closes.
            setResult(Activity.RESULT_CANCELED)
            success?.invoke()
            finish()
        }

        override fun getItemsForSearchView(
            parameters: ReadableMap,
            success: Callback?,
            failure: Callback?
        ) {
            // The login list can only be delivered through success, so a missing success callback
            // is reported through failure.
            if (success == null) {
                failure?.invoke("autofillEventParamsMissing")
                return
            }
            val autofillEvent = parameters.getString("autofillEvent")
            if (autofillEvent == null) {
                failure?.invoke("autofillEvent")
                return
            }

            // Both values of itemType lead to the same login list.
            if (parameters.getString("itemType") == "login") {
                sendLoginList(success, failure)
            } else {
                sendLoginList(success, failure)
            }
        }

        @RequiresApi(Build.VERSION_CODES.O)
        override fun getSelectedItemAndFill(
            parameters: ReadableMap,
            success: Callback?,
            failure: Callback?) {
            val guid: String?

            if (VaultManager.getInstance().isVaultOpen()) {
                // Reads the item id under the key returned by GUID, which is "guid".
                guid = parameters.getString(this@VaultAuthActivity.GUID)
                autofillFields(guid)
                PingAutofillExt.filledFromSearch()
            } else {
                // With the vault locked, the user sees the unlock message, failure gets an error
                // string, and the activity closes without filling.
                Toast.makeText(this@VaultAuthActivity,
                    resources.getString(R.string.unlock_locked),
                    Toast.LENGTH_LONG).show()
                failure!!.invoke("Vault is not AUTHETICATED")
                finish()
            }
        }
    }

    private val authExpiredReceiver = object : IdscAuthExpiredReceiver() {
        // An auth-expired broadcast sends the user back to the main app and cancels this flow.
        override fun onAuthExpired(errorMessage: String) {
            returnToApp()
        }
    }

    private val vaultUnlockedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // onSuccess runs on the main thread 500 ms after the unlock broadcast arrives.
            AsyncHandler.postInMainThreadWithDelay(
                {
                    onSuccess()
                },
                500L
            )

            // The receiver unregisters itself, so a later unlock broadcast does not call onSuccess
            // again.
            LocalBroadcastManager.getInstance(this@VaultAuthActivity).unregisterReceiver(this)
        }
    }

    // Forwards "Item Used" autofill events to telemetry.
    private val autofillPingListener =
        PingManager.AutofillPingListener { eventParams, trackDuration ->
            sendItemUsedPing(eventParams as MutableMap<String, Any>, trackDuration)
        }

    /**
     * Exposes the map key used to read the selected item's id.
     */
    val GUID: String
        get() = GUID_CAMEL

    val URL: String
        get() = url

    /**
     * Builds a LoginItem from the React Native map: username and password are copied, loginURL
     * becomes the item URL, and siteName becomes itemName. If item is null, all four values are
     * null.
     */
    private fun saveLoginToVault(item: ReadableMap?, successCallBack: Callback?, failureCallBack: Callback?) {
        val dataObj: LoginItem
        val password: String?
        val loginURL = item?.getString("loginURL")
        val username = item?.getString("username")

        dataObj = LoginItem()
        dataObj.setProperty("username", username)
        password = item?.getString("password")
        dataObj.setProperty("password", password)
        dataObj.url = loginURL
        dataObj.setProperty("itemName", item?.getString("siteName"))

        val result = AutofillVaultInterfaceImpl().saveDataToVault(this@VaultAuthActivity, dataObj, false)
        // On failure the failure callback is invoked and nothing is filled.
        if (result.success) {
            autofillFields(result.guid)
            successCallBack?.invoke()
            PingAutofillExt.addLoginAndFilled()
        } else {
            failureCallBack?.invoke("saveDataToVault failed")
        }
    }

    /**
     * Starts the app's launcher activity and leaves markers in DataHolder for the app to read. If
     * the package has no launch intent, nothing is started, but the ping is still sent and the
     * flow is still cancelled.
     */
    private fun returnToApp() {
        val intent = packageManager.getLaunchIntentForPackage(packageName)
        if (intent != null) {
            // Clearing the package leaves only the component set by the launch intent to pick the
            // target.
            intent.setPackage(null)
            startActivity(intent)
            DataHolder.getInstance().save("isFromAutofillService", true)

            // The calling app's package name is passed on only when the starting intent carried
            // one.
            if (getIntent().getStringExtra("data_packagename") != null ) {
                DataHolder.getInstance().save("packageName", getIntent().getStringExtra("data_packagename"))
            }
            Toast.makeText(this, getString(R.string.autofill_na_sign_alert), Toast.LENGTH_LONG).show()
            // Reads back the flag saved above and logs it; the cast to Boolean matches the value
            // stored a few lines earlier.
            val from = DataHolder.getInstance().retrieve("isFromAutofillService")
            Log.v("Tag", "tag " + (from as Boolean))
        }
        PingImplement.getInstance().clicksOnSignInToIDSafePrompt(this)
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    /**
     * A null item means the vault must be unlocked first and shows the unlock screen; a non-null
     * item shows the add-login screen.
     */
    private fun showAutofillFragment(
        item: ReadableMap? = null,
        success: Callback? = null,
        failure: Callback? = null
    ){
        val initParams = buildInitBundle()
        if (item == null) {
            showFragment("AndroidAutofillUnlock", initParams)

            // Unlocking is detected through this local broadcast; the receiver removes itself
            // after the first one.
            LocalBroadcastManager.getInstance(this).registerReceiver(vaultUnlockedReceiver,
                    IntentFilter("com.lanretro.mobile.idsafe.BROADCAST_VAULT_UNLOCKED"))
        } else {
            showFragment("AutofillAddLogin", initParams)
        }
    }

    private fun applySecureFlag() {
        // FLAG_SECURE is set only when the environment is not "int" and the configuration does not
        // allow screenshots.
        if (!IdscProperties.getEnvironment().equals(IDS_SC_ENV_INTEGRATION, ignoreCase = true)) {
            if (!ConfigurationManager.getInstance()
                    .allowScreenshots) {
                window.setFlags(
                    WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE
                )
            }
        }
    }

    /**
     * SSO login is checked before the vault: with no SSO session the user goes back to the app;
     * with a locked vault the unlock screen is shown and a prompt ping is sent; otherwise the flow
     * succeeds at once.
     */
    override fun authenticate() {
        if (!SSOAccountInfo.isSSOLoggedIn()) {
            returnToApp()
        } else if (!VaultManager.getInstance().isVaultOpen()) {
            showAutofillFragment()
            PingImplement.getInstance().clicksOnUnlockYourVaultPrompt(this)
        } else {
            onSuccess()
        }
    }

    override fun getVaultInterface(): AutofillVaultInterface {
        return AutofillVaultInterfaceImpl()
    }

    /**
     * Follows the same order as authenticate, sends one telemetry ping for the state it finds, and
     * maps it to a VaultStatus: no SSO gives NA_NOT_OK, a locked vault gives VAULT_AUTH_NOT_OK,
     * and an open vault gives VAULT_AUTH_OK.
     */
    override fun isAuthenticated(): VaultStatus {
        var gotAuth: VaultStatus? = null
        if (!SSOAccountInfo.isSSOLoggedIn()) {
            PingImplement.getInstance().naInLockedStateAAFS(this,false)
            gotAuth =  VaultStatus.NA_NOT_OK
        } else if (!VaultManager.getInstance().isVaultOpen()) {
            PingImplement.getInstance().vaultInLockedStateAAFS(this,false)
            gotAuth =  VaultStatus.VAULT_AUTH_NOT_OK
        } else {
            PingImplement.getInstance().vaultInUnlockedStateAAFS(this,false)
            gotAuth =  VaultStatus.VAULT_AUTH_OK
        }

        return gotAuth
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setTitle("")
        super.onCreate(savedInstanceState)
        // The secure flag is applied before the content view is set, so the first frame is already
        // covered.
        applySecureFlag()
        setContentView(R.layout.activity_vault_auth)

        val mReactNativeHost = (application as SafeBrowserApp).reactNativeHost
        reactInstanceManager = mReactNativeHost.reactInstanceManager

        // If React Native is not ready yet, wrapper setup waits for the ready listener, and
        // onInitCompleted waits with it.
        if (ReactWrapperManager.isReady()) {
            initWrappers()
        } else {
            ReactWrapperManager.addReactReadyListeners { initWrappers() }
        }

        // Back presses cancel the autofill flow through the base class instead of just closing the
        // activity.
        onBackPressedDispatcher.addCallback(this, object: OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                onCancelled()
            }
        })

        Utils.applyUiMode()

        // The auth-expired receiver and the ping listener stay registered until onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(authExpiredReceiver,
            IntentFilter("com.lanretro.idsafe.authexpire.message"))
        PingManager.getInstance().addAutofillPingListener(autofillPingListener)
    }

    override fun onDestroy() {
        super.onDestroy()

        autofillWrapper?.removeAutofillListener(autofillListener)
        PingManager.getInstance().removeAutofillPingListener(autofillPingListener)
        // Unregistering a receiver that LocalBroadcastManager does not hold does nothing, so this
        // is harmless when the unlock screen was never shown.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(vaultUnlockedReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(authExpiredReceiver)

        reactInstanceManager?.onHostDestroy(this)
    }

    @Override
    override fun onPause() {
        super.onPause()
        // An AssertionError thrown by onHostPause is caught and ignored.
        try {
            reactInstanceManager?.onHostPause(this)
        } catch (e: AssertionError) {
            // onHostPause may throw an AssertionError; it is ignored to avoid a crash.
        }
    }

    @Override
    override fun onResume() {
        super.onResume()
        reactInstanceManager?.onHostResume(this)
    }

    override fun onStop() {
        super.onStop()
        // Leaving the activity without finishing it, for example by switching apps, cancels the
        // autofill flow.
        if (!isFinishing) {
            onCancelled()
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun showAddLoginDialog(url: String) {
        this.url = url
        val initParams = buildInitBundle().also { bundle ->
            bundle.putString(URL_KEY, this.url)
            bundle.putString("email", IdscPreference.getNA())
        }
        showFragment("AutofillAddLogin", initParams)
    }

    override fun showError(errorCode: Int) {
        // Only error code 1 shows a message; every other code is ignored. The toast uses the SDK's
        // application instance as its context.
        if (errorCode == 1) {
            Toast.makeText(AutofillSDK.appInstance,
                getString(R.string.unlock_locked),
                Toast.LENGTH_LONG).show()
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun showSearchDialog(url: String) {
        this.url = url
        val initParams = buildInitBundle().also { bundle ->
            bundle.putString(URL_KEY, this.url)
            bundle.putString("email", IdscPreference.getNA())
        }
        showFragment("AutofillList", initParams)
    }

    /**
     * The autofill listener is registered and the wrappers are fetched before onInitCompleted
     * tells the base class that setup is done, so later bundles hold real data.
     */
    private fun initWrappers() {
        autofillWrapper = ReactWrapperManager.getWrapper(AutofillWrapper::class.java)
        autofillWrapper?.addAutofillListener(autofillListener)
        vaultWrapper = ReactWrapperManager.getWrapper(VaultWrapper::class.java)
        deviceInfoWrapper = ReactWrapperManager.getWrapper(DeviceInfoWrapper::class.java)
        accountsWrapper = ReactWrapperManager.getWrapper(AccountsWrapper::class.java)

        onInitCompleted()
    }

    /**
     * Builds the init parameters that every React Native screen here receives; isFromAutofillFlow
     * is always true.
     */
    private fun buildInitBundle(): Bundle {
        return Bundle().also { bundle ->
            bundle.putBundle("vaultInfo", vaultWrapper?.getVaultInfoBundle(true))
            bundle.putBundle("accountsData", accountsWrapper?.getAccountDataBundle())
            bundle.putBundle("deviceInfo", deviceInfoWrapper?.getDeviceInfoBundle())
            bundle.putBoolean("isFromAutofillFlow", true)
        }
    }

    /**
     * Handles only "Item Used" events. It copies every entry except autofill_event and sends the
     * result twice: once as it is, and once with sensitive properties removed and false as the
     * third argument. For example, {autofill_event: "Item Used", domain: "x"} is sent as {domain:
     * "x"}.
     */
    private fun sendItemUsedPing(
        eventParams: MutableMap<String, Any>?,
        trackDuration: Boolean
    ) {

        if (eventParams == null || eventParams["autofill_event"] == null) return

        when (eventParams["autofill_event"] as String) {
            "Item Used" -> {
                // A linked map keeps the entries in the same order as in eventParams.
                val autofillParamsWithoutAutofillEvent = linkedMapOf<String, Any>()
                eventParams.forEach {
                    if (it.key != "autofill_event") {
                        autofillParamsWithoutAutofillEvent[it.key] = it.value
                    }
                }

                TelemetryManager.sendAutofillPings(
                    "Item Used",
                    autofillParamsWithoutAutofillEvent as Map<String, String>)

                TelemetryManager.sendAutofillPings(
                    "Item Used",
                    AutofillPingUtils.removeSensitiveProps(autofillParamsWithoutAutofillEvent as Map<String, String>),
                    false)
            }
        }
    }

    /**
     * Each call adds a new fragment to the container without removing the one already there.
     */
    private fun showFragment(fragmentName: String, initParam: Bundle) {
        val rnFragment = RNHostFragment.newInstance(fragmentName, initParam)

        supportFragmentManager.beginTransaction()
            .add(R.id.fragment_container, rnFragment)
            .commit()
    }

    /**
     * With the vault open, success receives a map holding url and an allLogins array with one
     * entry per vault login. With the vault locked, this activity is started again with the IME
     * search extra and neither callback is invoked.
     */
    @SuppressLint("NewApi")
    private fun sendLoginList(successCallBack: Callback, failureCallBack: Callback?) {
        if (VaultManager.getInstance().isVaultOpen()) {
            val userData = Arguments.createMap()
            val loginData = VaultManager.getInstance().getAllLogins()
            userData.putString(URL_KEY, url)
            val allLogins = WritableNativeArray()
            for (loginItem in loginData) {
                // Each vault login is cast to IdscLoginItem to read its fields.
                val iDscLoginItem = loginItem as IdscLoginItem
                val writableNativeMap = WritableNativeMap()
                writableNativeMap.putString(FAVICON_URL, iDscLoginItem.faviconUrl)
                writableNativeMap.putString(GUID_CAMEL, iDscLoginItem.guid)
                writableNativeMap.putBoolean(IS_SECURE, iDscLoginItem.isRequireVaultPassword)
                writableNativeMap.putString(
                    LOGIN_URL,
                    iDscLoginItem.url
                )
                writableNativeMap.putString(
                    SUB_TITLE,
                    iDscLoginItem.userName
                )
                writableNativeMap.putString(
                    TITLE,
                    iDscLoginItem.itemName
                )
                // The item URL is sent under both loginURL and url.
                writableNativeMap.putString(
                    URL_KEY, iDscLoginItem.url
                )
                writableNativeMap.putString(ITEM_TYPE, ITEM_TYPE_LOGIN)
                // True when the stored password is null or empty.
                writableNativeMap.putBoolean(
                    IS_PASSWORD_EMPTY,
                    iDscLoginItem.password.isNullOrEmpty()
                )

                allLogins.pushMap(writableNativeMap)
            }
            userData.putArray("allLogins", allLogins)
            successCallBack.invoke(userData)
        } else {
            val intent = Intent(this@VaultAuthActivity, VaultAuthActivity::class.java)
            intent.putExtra(IME_SEARCH_EXTRA_KEY, true)
            startActivity(intent)
        }
    }
}

/*
 * Turns onboarding events from the React Native side into native actions. onMfwEvent reads the
 * "onboardingEvent" string and sends it to one of these actions: accepting the EULA, asking for
 * notification permission, setting up remote unlock, opening the welcome page through
 * ReactNativeNavigationWrapper, or recording which onboarding screen is showing. The recorded
 * screen type is kept in a private SharedPreferences file. checkForOnboardingInterruptAndSendPing
 * reads that value back, sends the telemetry ping that matches it, and then resets it to -1, so
 * the same interruption is not reported again. onboardingShown blocks its caller while it reads a
 * flag from React Native AsyncStorage.
 */
package com.lanretro.mobile.idsafe.wrapper

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableArray
import com.reactnativecommunity.asyncstorage.AsyncStorageModule
import com.lanretro.mobile.idsafe.SafeBrowserApp
import com.lanretro.mobile.idsafe.ping.TelemetryManager
import com.lanretro.mobile.idsafe.ping.sendMobileUnlockRegistrationFailed
import com.lanretro.mobile.idsafe.ping.sendMobileUnlockRegistrationSuccess
import com.lanretro.mobile.idsafe.ui.seamlesssignin.SeamlessLoginUtils
import com.lanretro.mobile.idsafe.util.NotificationPermissionUtils
import com.lanretro.mobile.safebrowser.license.LicenseManager
import kotlinx.coroutines.runBlocking
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class OnboardingWrapper(reactContext: ReactContext?) : BaseReactWrapper(reactContext) {

    private val pingContext = "Onboarding"
    private val prefsName = "preference_onboarding"
    private val prefKey = "pref_onboarding_shown_type"
    /**
     * Screen types 0, 1 and 2 are the integers stored by saveOnboardingScreenType; -1 means no
     * screen is recorded and matches none of them.
     */
    private var onboardTypeMobile = 0
    private val onboardTypeMobileAndDesktop = 1
    private val onboardTypeDesktop = 2
    /**
     * Registers for "onboardingEvent" as soon as the wrapper is constructed.
     */
    init {
        init()
    }

    override fun init() {
        listen("onboardingEvent")
    }

    override fun onMfwEvent(eventInfo: ReadableMap?, successCallBack: Callback?, failureCallBack: Callback?) {
        // A null eventInfo throws here because of the !! operator; a map without the key is only
        // logged and ignored.
        if(!eventInfo!!.hasKey("onboardingEvent")) {
            Log.d("OnboardingWrapper", "Invalid Event : $eventInfo")
            return
        }

        val event = eventInfo.getString("onboardingEvent")
        // A null event string or an unknown event name falls through without invoking either
        // callback.
        event?.let {
            when (it) {
                "launchCCTSignIn" -> {
                    openWelcomePage(eventInfo, successCallBack,failureCallBack)
                }
                "setupRemoteUnlock" -> {
                    // Wraps the callbacks from JS so that a telemetry ping is sent before the
                    // result is passed on.
                    val successCallback = Callback { su -> onUnlockSetupSucceeded(successCallBack, su)}
                    val errorCallback = Callback { fa -> onUnlockSetupFailed(failureCallBack, fa)}
                    // With no current activity, remote unlock is not started and neither JS
                    // callback is ever invoked.
                    val activity: Activity? = reactContext.getCurrentActivity()
                    if(activity != null) {
                        val helper = VaultRemoteUnlockHelper(activity, successCallback, errorCallback)
                        helper.setupRemoteUnlock()
                    }
                }
                "isFromQRCodeScan" -> {
                    successCallBack?.invoke(SeamlessLoginUtils.isFromQRCodeScan())
                }
                "onboardingScreenShowing" -> {
                    // Only the preference is written; no callback is invoked for this event.
                    saveScreenTypeFromEvent(eventInfo)
                }
                "getPushNotificationPermission" -> {
                    getPushNotificationPermission(eventInfo, successCallBack, failureCallBack)
                }
                "agreedToEULA" -> {
                    acceptEula(successCallBack)
                }
            }
        }
    }

    private fun acceptEula(successCallBack: Callback?) {
        LicenseManager.setEulaAccepted(true)
        successCallBack?.invoke()
    }

    /**
     * Both outcomes go through successCallBack as a boolean, true when granted and false when
     * denied; with no current activity, nothing is invoked.
     */
    private fun getPushNotificationPermission(
        eventInfo: ReadableMap,
        successCallBack: Callback?,
        failureCallBack: Callback?
    ) {
        reactContext.getCurrentActivity()?.let { activity: Activity ->
            NotificationPermissionUtils.requestPermissionOrOpenSettings(activity, object :
                NotificationPermissionUtils.NotificationPermissionListener {
                override fun onPermissionGranted() {
                    successCallBack?.invoke(true)
                }

                override fun onPermissionDenied() {
                    successCallBack?.invoke(false)
                }

            })
        }

    }

    /**
     * An event without "onboardingType" stores -1, which clears any screen recorded earlier.
     */
    private fun saveScreenTypeFromEvent(eventInfo: ReadableMap) {
        if (eventInfo.hasKey("onboardingType")) {
            saveOnboardingScreenType(eventInfo.getInt("onboardingType"))
        }
        else {
            saveOnboardingScreenType(-1)
        }
    }

    /**
     * Gets the navigation wrapper from ReactWrapperManager and hands it the event; showWelcomePage
     * then dispatches "launchCCTSignIn" to its screen listeners.
     */
    private fun openWelcomePage(eventInfo: ReadableMap, successCallBack: Callback?, failureCallBack: Callback?) {
        val wrapper: ReactNativeNavigationWrapper =
            ReactWrapperManager.getWrapper(ReactNativeNavigationWrapper::class.java)
        SafeBrowserApp.sIsShowEulaOrLoginDlg = true
        SafeBrowserApp.postInitRunable()
        wrapper.showWelcomePage(eventInfo, successCallBack, failureCallBack)
    }

    /**
     * Only the first callback argument is forwarded; a call with no arguments would throw an index
     * error.
     */
    private fun onUnlockSetupSucceeded(callback: Callback?, os: Array<out Any?>) {
        TelemetryManager.sendMobileUnlockRegistrationSuccess(pingContext)
        callback?.invoke(os[0])
    }

    /**
     * JS always receives the fixed string "OpenInfoPage", whatever failure detail came with the
     * call.
     */
    private fun onUnlockSetupFailed(callback: Callback?, os: Array<out Any?>) {
        TelemetryManager.sendMobileUnlockRegistrationFailed(pingContext, os.toString())
        callback?.invoke("OpenInfoPage")
    }

    /**
     * Adapts a Kotlin lambda to React's Callback interface, so that the varargs arrive as a single
     * array; onboardingShown uses it for the multiGet result.
     */
    private class CallbackAdapter(
        private val function: (Array<out Any?>) -> Unit
    ) : Callback {
        override fun invoke(vararg args: Any?) {
           function(args)
        }
    }

    /**
     * Example: a stored value of 1 sends the "AM" ping and then stores -1; a stored -1 sends no
     * ping but is still reset. An exception skips the reset and is swallowed.
     */
    fun checkForOnboardingInterruptAndSendPing(){
        try {
            val wrapper = ReactWrapperManager.getWrapper(TelemetryWrapper::class.java)
            val screenType = getLastStoredOnboardingScreenType()
            if (screenType == onboardTypeMobile) {
                wrapper.sendPing(pingContext, "AL")
            }
            else if (screenType == onboardTypeMobileAndDesktop) {
                wrapper.sendPing(pingContext, "AM")
            } else if (screenType == onboardTypeDesktop) {
                wrapper.sendPing(pingContext, "AN")
            }

            saveOnboardingScreenType(-1)
        }
        catch(ex: Exception) {

        }

    }

    fun getLastStoredOnboardingScreenType() : Int {
        val reactContext = reactContext
        val sharedPreferences: SharedPreferences = reactContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        // Returns -1 when no screen type has ever been saved.
        return sharedPreferences.getInt(prefKey, -1)
    }

    val onboardingShown: Boolean
        get() {
            // runBlocking and suspendCoroutine hold the calling thread until the multiGet callback
            // resumes the continuation.
            return runBlocking {
                suspendCoroutine { continuation ->
                    val asyncStorageKeys = Arguments.fromList(arrayListOf("OnBoarding_Shown"))
                    val module = reactContext.getNativeModule(AsyncStorageModule::class.java)
                    module?.multiGet(asyncStorageKeys, CallbackAdapter { dataArray ->
                        val result = (dataArray[1] as WritableArray).getArray(0)
                        var onboardingShown = false
                        if (result.getString(0) == "OnBoarding_Shown") {
                            // Only a value of "true", in any letter case, gives true; any other
                            // value leaves the result false.
                            onboardingShown = result.getString(1).toBoolean()
                        }
                        continuation.resume(onboardingShown)
                    })
                }
            }
        }

    /**
     * These getters expose the private settings under constant-style names for use by other
     * classes.
     */
    val ONBOARDING_PING_CONTEXT: String
        get() = pingContext

    val PREF_KEY_ONBOARDING_SHOWN_TYPE: String
        get() = prefKey

    val ONBOARD_TYPE_MOBILE: Int
        get() = onboardTypeMobile

    val ONBOARD_TYPE_MOBILE_AND_DESKTOP: Int
        get() = onboardTypeMobileAndDesktop

    val ONBOARD_TYPE_DESKTOP: Int
        get() = onboardTypeDesktop

    val ONBOARDING_PREF: String
        get() = prefsName

    /**
     * apply() writes to disk in the background, but later reads through getSharedPreferences in
     * this process already see the new value.
     */
    fun saveOnboardingScreenType(type: Int) {
        val sharedPreferences = reactContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit()
        sharedPreferences.putInt(prefKey, type)
        sharedPreferences.apply()
    }
}

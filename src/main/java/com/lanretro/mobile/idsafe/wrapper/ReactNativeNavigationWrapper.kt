/*
 * Carries navigation between native screens and React Native in both directions. Incoming
 * "navigationEvent" messages go to every registered ScreenControllerListener. Three of the four
 * event kinds are posted to the main thread through AsyncHandler, while "popToNative" runs at once
 * on the calling thread. The outgoing helpers send "switchToReactNative" or "nativeNavigationInfo"
 * messages back to JS. showWelcomePage is the entry point OnboardingWrapper uses: it records
 * version data, sets up default bookmarks, and then dispatches "launchCCTSignIn" to the listeners.
 */
package com.lanretro.mobile.idsafe.wrapper

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.pritario.mfw.MfwException
import com.lanretro.mobile.idsafe.SafeBrowserApp
import com.lanretro.mobile.idsafe.util.AsyncHandler
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager
import com.lanretro.mobile.idsc.shared.util.Utils
import com.lanretro.mobile.safebrowser.util.DefaultBookmarks

class ReactNativeNavigationWrapper(reactContext: ReactContext) : BaseReactWrapper(reactContext) {
    /**
     * Listeners are called in the order they were added; a listener added twice receives each
     * event twice.
     */
    private val screenListeners = ArrayList<ScreenControllerListener>()
    init {
        init()
    }

    /**
     * Implemented by native screens; every registered listener receives every dispatched event,
     * and each one decides whether the screen name concerns it.
     */
    interface ScreenControllerListener {
        fun switchTo(screenName: String?, param: ReadableMap, successCallBack: Callback?, failureCallBack: Callback?)
        fun updateSettings(settingName: String?, param: ReadableMap, successCallBack: Callback?, failureCallBack: Callback?)
        fun dismissScreen(param: ReadableMap, successCallBack: Callback?, failureCallBack: Callback?)
        fun popNative(successCallBack: Callback?, failureCallBack: Callback?)
    }

    override fun init() {
        listen("navigationEvent")
    }

    /**
     * An MfwException is printed and dropped, so callers of the send helpers never learn that a
     * message failed.
     */
    private fun sendNavigationMessage(map: WritableMap) {
        try {
            sendMessage(map)
        } catch (e: MfwException) {
            e.printStackTrace()
        }
    }

    private fun sendSwitchToReactNative(screenName: String) {
        val message: WritableMap = Arguments.createMap()
        message.putString("switchToReactNative", screenName)
        sendNavigationMessage(message)
    }

    private fun sendNativeNavigationEvent(eventName: String) {
        val message: WritableMap = Arguments.createMap()
        message.putString("nativeNavigationInfo", eventName)
        sendNavigationMessage(message)
    }

    /**
     * Unknown event names are ignored; with no registered listeners, no callback is invoked for
     * any event.
     */
    override fun onMfwEvent(eventInfo: ReadableMap?, successCallBack: Callback?, failureCallBack: Callback?) {
        val event = eventInfo?.getString("navigationEvent")
        if (eventInfo != null && event != null) {
            when(event) {
                "switchToNative" -> dispatchSwitchToNative(eventInfo, successCallBack, failureCallBack)
                "updateSettings" -> dispatchUpdateSettings(eventInfo, successCallBack, failureCallBack)
                "dismissScreen" -> dispatchDismissScreen(eventInfo, successCallBack, failureCallBack)
                "popToNative" -> dispatchPopNative(successCallBack, failureCallBack)
            }
        }
    }

    /**
     * Sets the same SafeBrowserApp flag that OnboardingWrapper sets, then constructs
     * DefaultBookmarks without keeping the instance.
     */
    private fun initDefaultBookmarks() {
        SafeBrowserApp.sIsShowEulaOrLoginDlg = true
        DefaultBookmarks()
    }

    private fun dispatchSwitchToNative(
        eventInfo: ReadableMap,
        successCallBack: Callback?,
        failureCallBack: Callback?
    ) {
        // Each listener gets its own posted task; the event map and callbacks are used later on
        // the main thread, after this method has returned.
        for (screenListener in screenListeners) {
            AsyncHandler.postInMainThread {
                switchToNativeOnMain(
                    screenListener,
                    eventInfo,
                    successCallBack,
                    failureCallBack
                )
            }
        }
    }

    private fun switchToNativeOnMain(
        screenListener: ScreenControllerListener,
        eventInfo: ReadableMap,
        successCallBack: Callback?,
        failureCallBack: Callback?
    ) {
        // The target screen name comes from the "switchToNative" key, and the full map is passed
        // along for any extra parameters.
        screenListener.switchTo(eventInfo.getString("switchToNative"), eventInfo, successCallBack, failureCallBack)
    }

    private fun dispatchUpdateSettings(
        eventInfo: ReadableMap,
        successCallBack: Callback?,
        failureCallBack: Callback?
    ) {
        for (screenListener in screenListeners) {
            AsyncHandler.postInMainThread {
                updateSettingsOnMain(
                    screenListener,
                    eventInfo,
                    successCallBack,
                    failureCallBack
                )
            }
        }
    }

    private fun updateSettingsOnMain(
        screenListener: ScreenControllerListener,
        eventInfo: ReadableMap,
        successCallBack: Callback?,
        failureCallBack: Callback?
    ) {
        // The setting name is read from the "updateSettings" key of the same map.
        screenListener.updateSettings(
            eventInfo.getString("updateSettings"),
            eventInfo,
            successCallBack,
            failureCallBack
        )
    }

    private fun dispatchDismissScreen(
        eventInfo: ReadableMap,
        successCallBack: Callback?,
        failureCallBack: Callback?
    ) {
        for (screenListener in screenListeners) {
            AsyncHandler.postInMainThread {
                dismissScreenOnMain(
                    screenListener,
                    eventInfo,
                    successCallBack,
                    failureCallBack
                )
            }
        }
    }

    private fun dismissScreenOnMain(
        screenListener: ScreenControllerListener,
        eventInfo: ReadableMap,
        successCallBack: Callback?,
        failureCallBack: Callback?
    ) {
        // Forwards the whole map, because dismissal carries no separate name argument.
        screenListener.dismissScreen(eventInfo, successCallBack, failureCallBack)
    }

    /**
     * Unlike the other dispatchers, this one calls each listener directly on the thread that
     * delivered the event.
     */
    private fun dispatchPopNative(successCallBack: Callback?, failureCallBack: Callback?) {
        for (screenListener in screenListeners) {
            screenListener.popNative(successCallBack, failureCallBack)
        }
    }

    fun addScreenListener(listener: ScreenControllerListener) {
        screenListeners.add(listener)
    }

    fun removeScreenListener(listener: ScreenControllerListener) {
        screenListeners.remove(listener)
    }

    /**
     * Reached only from showWelcomePage, which is called with the map of the original onboarding
     * event.
     */
    private fun dispatchLaunchCctSignIn(
        eventInfo: ReadableMap?,
        successCallBack: Callback?,
        failureCallBack: Callback?
    ) {
        for (screenListener in screenListeners) {
            AsyncHandler.postInMainThread {
                switchToCctSignInOnMain(
                    eventInfo,
                    screenListener,
                    successCallBack,
                    failureCallBack
                )
            }
        }
    }

    private fun switchToCctSignInOnMain(
        eventInfo: ReadableMap?, screenListener:
        ScreenControllerListener,
        successCallBack: Callback?,
        failureCallBack: Callback?
    ) {
        // A null map skips the listener, so the callbacks are never invoked.
        if (eventInfo != null) {
            screenListener.switchTo("launchCCTSignIn", eventInfo, successCallBack, failureCallBack)
        }
    }


    /**
     * Tells JS that the secure browser has closed, using the "nativeNavigationInfo" key instead of
     * a screen switch.
     */
    fun onSecureBrowserClosed() {
        sendNativeNavigationEvent("onSecureBrowserClosed")
    }

    /**
     * Each opener below sends a screen name under "switchToReactNative" for the JS side to open.
     */
    fun openHelpScreen() {
        sendSwitchToReactNative("helpScreen");
    }

    fun openNewResetPassword() {
        sendSwitchToReactNative("settingsResetPassword");
    }

    fun openRecoveryScreen() {
        sendSwitchToReactNative("launchRecoverySetup");
    }

    /**
     * Records the app version, marks the launch ping as sent, and sets up bookmarks before any
     * listener is told to open sign-in.
     */
    fun showWelcomePage(eventInfo: ReadableMap?, successCallBack: Callback?, failureCallBack: Callback?) {
        Utils.recordLatestAppVersion()
        ConfigurationManager.getInstance().setAppHistoryVersionCode()
        ConfigurationManager.getInstance().setAppLaunchPingSent(true)
        initDefaultBookmarks()

        dispatchLaunchCctSignIn(eventInfo, successCallBack, failureCallBack)
    }
}

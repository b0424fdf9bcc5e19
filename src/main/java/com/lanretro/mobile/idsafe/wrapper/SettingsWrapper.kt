/*
 * Connects the React Native settings screen to the app's native configuration. onMfwEvent receives
 * maps tagged "settingsEvent" and dispatches on that string to getters and setters. These read or
 * write ConfigurationManager values keyed by IdscPreference.getNaGuid() and answer through the JS
 * callbacks, usually with a WritableMap. Actions that need a screen (dialogs, system settings
 * pages, PIN flows, the autofill picker) use reactContext.currentActivity and do nothing when no
 * activity is attached. Outbound events go through sendMessage, and sendSettingsChangeEvent pushes
 * a full snapshot built by buildSettingsMap; the file-level helpers restartApp and
 * applyScreenshotBlock act on the wrapper's current activity.
 */
package com.lanretro.mobile.idsafe.wrapper

import android.app.Activity
import android.app.AlertDialog
import android.app.PendingIntent
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.WindowManager
import android.view.autofill.AutofillManager
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.pritario.mfw.MfwException
import com.evtevo.autofill.accessibility.utils.AccessibilityHelper
import com.lanretro.biometric.utils.BiometricUtils
import com.lanretro.idsc.IdscPreference
import com.lanretro.mobile.idsafe.R
import com.lanretro.mobile.idsafe.permission.GuidedPermissionRequest
import com.lanretro.mobile.idsafe.ping.PingImplement
import com.lanretro.mobile.idsafe.ping.TelemetryManager
import com.lanretro.mobile.idsafe.ping.sendMobileUnlockRegistrationFailed
import com.lanretro.mobile.idsafe.ping.sendMobileUnlockRegistrationSuccess
import com.lanretro.mobile.idsafe.ui.AppsAccessibilityService
import com.lanretro.mobile.idsafe.ui.EntryActivity
import com.lanretro.mobile.idsafe.ui.SliderbarManager
import com.lanretro.mobile.idsafe.util.AsyncHandler
import com.lanretro.mobile.idsafe.util.DelayStartActivity
import com.lanretro.mobile.idsafe.util.NotificationPermissionUtils
import com.lanretro.mobile.idsafe.util.Utils
import com.lanretro.mobile.idsafe.vaultunlock.RemoteUnlockVaultClient
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager
import com.lanretro.remotevaultunlock.vaultunlock.RemoteUnlockFeature
import com.lanretro.remotevaultunlock.vaultunlock.config.RemoteUnlockConfig
import com.lanretro.util.ResetPasswordKeyUtils
import java.io.InvalidObjectException
import java.security.InvalidParameterException

/**
 * Bridge object for the settings screen; it also implements SliderPanelEventListener, but its
 * onEvent ignores every slider event, so all of its work arrives through onMfwEvent.
 */
@Suppress("TooManyFunctions", "ComplexMethod", "LargeClass")
class SettingsWrapper(reactContext: ReactContext) : BaseReactWrapper(reactContext),
    SliderbarManager.SliderPanelEventListener {

    /**
     * Holds only the most recent dialog from showProgressDialog; a second show before dismissal
     * replaces the reference, and dismissProgressDialog can then close only the newer one.
     */
    private var progressDialog: ProgressDialog? = null

    companion object {
        /**
         * Request code passed to startActivityForResult when showAutofillService opens the system
         * autofill-service picker.
         */
        private const val AUTOFILL_REQUEST_CODE = 10001
    }

    init {
        // Calls init() during construction, so the wrapper is listening for "settingsEvent"
        // messages as soon as it exists.
        this.init()
    }

    /**
     * Slider panel events are accepted and discarded; the bundle is never read.
     */
    override fun onEvent(event: Int, bundle: Bundle?) {
    }

    override fun init() {
        listen("settingsEvent")
    }

    override fun onMfwEvent(
        eventInfo: ReadableMap?,
        successCallBack: Callback?,
        failureCallBack: Callback?
    ) {
        // An event map without the "settingsEvent" key is logged and dropped without invoking
        // either callback, so the JS caller gets no reply.
        if (!eventInfo?.hasKey("settingsEvent")!!) {
            Log.d("SettingsWrapper", "Invalid Settings Event : $eventInfo")
            return
        }
        val eventType = eventInfo.getString("settingsEvent")
        // Unrecognised event strings match no branch and fall through silently; neither callback
        // is invoked.
        when (eventType) {
            "settingsWholeData" -> getWholeSettingsData(successCallBack, failureCallBack)
            "settingsGetAutoLockTime" -> getAutoLockTime(successCallBack, failureCallBack)
            "settingsSetAutoLockTime" -> setAutoLockTime(
                eventInfo,
                successCallBack,
                failureCallBack
            )
            "settingsGetAllowScreenshots" -> getAllowScreenshotsStatus(
                successCallBack,
                failureCallBack
            )
            "settingsSetAllowScreenshots" -> setAllowScreenshots2(
                eventInfo,
                successCallBack,
                failureCallBack
            )
            "settingsGetAutoSaveLogins" -> getAutoSaveLogins(successCallBack, failureCallBack)
            "settingsSetAutoSaveLogins" -> setAutoSaveLogins(
                eventInfo,
                successCallBack,
                failureCallBack
            )
            "settingsGetChromeAutofillStatus" -> getChromeAutofillStatus(
                successCallBack,
                failureCallBack
            )
            "settingsSetChromeAutofillStatus" -> setChromeAutofillStatus(eventInfo)
            "settingsGetClearClipboardTime" -> getClearClipboardTime(successCallBack, failureCallBack)
            "settingsSetClearClipboardTime" -> setClearClipboardTime(
                eventInfo,
                successCallBack,
                failureCallBack
            )
            "settingsGetPINStatus" -> getPinStatus2(successCallBack, failureCallBack)
            "settingsCreatePIN" -> this.reactContext.currentActivity?.let {
                // The PIN branches run only when an activity is attached; with no current
                // activity, neither callback is invoked.
                PINSetupHelper.createPIN(
                    it,
                    eventInfo,
                    successCallBack,
                    failureCallBack
                )
            }
            "settingsChangePIN" -> this.reactContext.currentActivity?.let {
                PINSetupHelper.changePIN(
                    it,
                    eventInfo,
                    successCallBack,
                    failureCallBack
                )
            }
            "settingsDeletePIN" -> this.reactContext.currentActivity?.let {
                PINSetupHelper.deletePIN(
                    it,
                    successCallBack,
                    failureCallBack
                )
            }
            "settingsGetRandomizedKeypadStatus" -> getRandomizedKeypadStatus(
                successCallBack,
                failureCallBack
            )
            "settingsSetRandomizedKeypadStatus" -> setRandomizedKeypadStatus(
                eventInfo,
                successCallBack,
                failureCallBack
            )
            "settingsGetAppAutofillStatus" -> getAppAutofillStatus(successCallBack, failureCallBack)
            "settingsSetAppAutofillStatus" -> requestAutofillService(
                successCallBack,
                failureCallBack
            )
            "pushNotificationsTapped" -> handlePushNotificationTapped(
                successCallBack,
                failureCallBack
            )
            "getPasswordGeneratorSettings" -> getPasswordGeneratorSettings(
                successCallBack,
                failureCallBack
            )
            "setPasswordGeneratorSettings" -> setPasswordGeneratorSettings(
                eventInfo,
                successCallBack,
                failureCallBack
            )
            "settingsScreenReRender" -> {
                // This branch needs no reply, so the callbacks are not invoked.
                sendReRenderSettingsScreenEvent()
            }
            "settingsWarningCard" -> {
                getWarningCardStatus(successCallBack, failureCallBack)
            }
            "getShouldShowAppTour" -> {
                getShouldShowV8AppTour(successCallBack, failureCallBack)
            }
            "setShouldShowAppTour" -> {
                setShouldShowV8AppTour(successCallBack, failureCallBack)
            }
            "listThisDeviceForDesktopUnlock" -> {
                registerDeviceForDesktopUnlock(successCallBack, failureCallBack)
            }
        }
    }

    /**
     * Pushes a snapshot that uses the telemetry variant of the autofill check. An MfwException
     * from sendMessage is printed and swallowed, so callers such as the notification permission
     * listener carry on.
     */
    fun sendSettingsChangeEvent() {
        val eventMap = Arguments.createMap().apply {
            putString("eventType", "settingsEvent")
            putString("settingsEvent", "settingsScreenChanged")
            putMap("data", buildSettingsMap(isForTelemetry = true))
        }

        try {
            this.sendMessage(eventMap)
        } catch (e: MfwException) {
            e.printStackTrace()
        }
    }

    /**
     * Unlike sendSettingsChangeEvent, this does not catch MfwException, so a send failure
     * propagates to onMfwEvent's caller.
     */
    fun sendReRenderSettingsScreenEvent() {
        val eventMap = Arguments.createMap().apply {
            putString(
                "bec845ff-60d9-4508-8abc-af74ffbb3198",
                "settingsScreenNeedToBeUpdated"
            )
        }
        this.sendMessage(eventMap)
    }

    private fun getWholeSettingsData(successCallBack: Callback?, failureCallBack: Callback?) {
        // Returns the same map as sendSettingsChangeEvent except that isForTelemetry is false, so
        // app autofill status comes from isAppAutofillEnabled.
        successCallBack?.invoke(buildSettingsMap(isForTelemetry = false))
    }

    private fun getAutoLockTime(successCallBack: Callback?, failureCallBack: Callback?) {
        // The auto-lock value is stored per account, keyed by the NA GUID, and is reported to JS
        // in seconds.
        val autoLockTimeInSeconds =
            ConfigurationManager.getInstance().getAutoLogoutTime(IdscPreference.getNaGuid())
        val map = Arguments.createMap().apply {
            putInt("autoLockTimeInSeconds", autoLockTimeInSeconds)
        }
        successCallBack?.invoke(map)
    }

    private fun setAutoLockTime(
        eventInfo: ReadableMap,
        successCallBack: Callback?,
        failureCallBack: Callback?
    ) {
        // A missing key reports a failure and leaves the stored value unchanged.
        if (!eventInfo.hasKey("autoLockTimeInSeconds")) {
            failureCallBack?.invoke("Expected value from event is null")
            return
        }
        // The integer is stored as given; no range check is made here, so any value JS sends
        // becomes the auto-lock time.
        val value = eventInfo.getInt("autoLockTimeInSeconds")
        ConfigurationManager.getInstance().setAutoLogoutTime(value, IdscPreference.getNaGuid())
        successCallBack?.invoke()
    }

    private fun getAllowScreenshotsStatus(successCallBack: Callback?, failureCallBack: Callback?) {
        val isScreenCaptureAllowed = ConfigurationManager.getInstance().allowScreenshots
        val map = Arguments.createMap().apply {
            putBoolean("isScreenshotAllowed", isScreenCaptureAllowed)
        }
        successCallBack?.invoke(map)
    }

    /**
     * Stores the new value first. Turning screenshots off sets FLAG_SECURE on the current window
     * and replies false. Turning them on replies true and offers a restart, because no code here
     * clears FLAG_SECURE from a window that already has it.
     */
    private fun setAllowScreenshots2(
        eventInfo: ReadableMap,
        successCallBack: Callback?,
        failureCallBack: Callback?
    ) {
        if (!eventInfo.hasKey("isScreenshotAllowed")) {
            failureCallBack?.invoke("Expected value from event is null")
            return
        }
        val isScreenCaptureAllowed = eventInfo.getBoolean("isScreenshotAllowed")
        ConfigurationManager.getInstance().allowScreenshots = isScreenCaptureAllowed
        if (!isScreenCaptureAllowed) {
            // The window flag change is posted to the main thread because Android window changes
            // must run on the UI thread. The success reply is sent from that posted block after
            // the flag is set.
            AsyncHandler.postInMainThread { applyScreenshotBlock(this, successCallBack) }
        } else {
            // The reply is sent before the restart dialog appears, so JS gets its answer whether
            // or not the user restarts.
            successCallBack?.invoke(ConfigurationManager.getInstance().allowScreenshots)
            showRestartAppDialog()
        }
    }

    private fun getAutoSaveLogins(successCallBack: Callback?, failureCallBack: Callback?) {
        val autoSaveLogins =
            ConfigurationManager.getInstance().isAutoCaptureLogin(IdscPreference.getNaGuid())
        val map = Arguments.createMap().apply {
            putBoolean("isAutoSaveEnabled", autoSaveLogins)
        }
        successCallBack?.invoke(map)
    }

    private fun setAutoSaveLogins(
        eventInfo: ReadableMap,
        successCallBack: Callback?,
        failureCallBack: Callback?
    ) {
        if (!eventInfo.hasKey("isAutoSaveEnabled")) {
            failureCallBack?.invoke("Expected value from event is null")
            return
        }
        val autoSaveLogins = eventInfo.getBoolean("isAutoSaveEnabled")
        ConfigurationManager.getInstance()
            .setAutoCaptureLogin(IdscPreference.getNaGuid(), autoSaveLogins)
        // Echoes the stored boolean back, whereas setAutoLockTime and setClearClipboardTime reply
        // with no arguments.
        successCallBack?.invoke(autoSaveLogins)
    }

    @Suppress("UNUSED_VARIABLE")
    private fun setChromeAutofillStatus(eventInfo: ReadableMap) {
        // No callbacks are passed to this handler, so JS never gets a reply, and a missing key
        // does nothing. True shows the accessibility alert dialog from Utils. False sends the user
        // to the system accessibility settings, where the service can be turned off.
        if (eventInfo.hasKey("isChromeAutofillEnabled")) {
            val isChromeAutofillEnabled = eventInfo.getBoolean("isChromeAutofillEnabled")
            if (isChromeAutofillEnabled) {
                Utils.alertDialogForAccessibility(reactContext.currentActivity)
            } else {
                openAccessibilitySettings()
            }
        }
    }

    private fun openAccessibilitySettings() {
        val settingIntent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
        // The settings screen is launched only when isCallable accepts the intent for the current
        // activity; otherwise nothing happens.
        if (com.lanretro.mobile.idsc.shared.util.Utils.isCallable(
                settingIntent,
                reactContext.currentActivity
            )
        ) {
            this.reactContext.currentActivity?.startActivity(settingIntent)
        }
    }

    private fun getClearClipboardTime(successCallBack: Callback?, failureCallBack: Callback?) {
        val clearClipboardTime =
            ConfigurationManager.getInstance().getClearClipBoardTime(IdscPreference.getNaGuid())
        val map = Arguments.createMap().apply {
            putInt("clearClipboardTimeInSeconds", clearClipboardTime)
        }
        successCallBack?.invoke(map)
    }

    private fun getPinStatus2(successCallBack: Callback?, failureCallBack: Callback?) {
        // The PIN status code is passed to JS as a raw integer without interpretation here.
        val statusCode = ConfigurationManager.getInstance().getPinStatus(IdscPreference.getNaGuid())
        val map = Arguments.createMap().apply {
            putInt("pinStatusCode", statusCode)
        }
        successCallBack?.invoke(map)
    }

    @Suppress("UNUSED_PARAMETER")
    private fun setClearClipboardTime(
        eventInfo: ReadableMap,
        successCallBack: Callback?,
        failureCallBack: Callback?
    ) {
        if (!eventInfo.hasKey("clearClipboardTimeInSeconds")) {
            failureCallBack?.invoke("Expected value from event is null")
            return
        }
        val value = eventInfo.getInt("clearClipboardTimeInSeconds")
        ConfigurationManager.getInstance().setClearClipBoardTime(value, IdscPreference.getNaGuid())
        successCallBack?.invoke()
    }

    private fun getRandomizedKeypadStatus(successCallBack: Callback?, failureCallBack: Callback?) {
        // Reports enabled only when the preference is on and a PIN is installed. For example, a
        // preference of true with no PIN gives false. buildSettingsMap reports the raw preference
        // without this PIN check.
        val isRandomizeKeypadEnable =
            ConfigurationManager.getInstance().isRandomizeKeypadEnable(IdscPreference.getNaGuid()) && ConfigurationManager.getInstance()
                .isPinInstalled(IdscPreference.getNaGuid())
        val map = Arguments.createMap()
        map.putBoolean("isRandomizedKeypadEnabled", isRandomizeKeypadEnable)
        successCallBack?.invoke(map)
    }

    private fun setRandomizedKeypadStatus(
        eventInfo: ReadableMap,
        successCallBack: Callback?,
        failureCallBack: Callback?
    ) {
        if (!eventInfo.hasKey("isRandomizedKeypadEnabled")) {
            failureCallBack?.invoke("Expected value from event is null")
            return
        }
        val isEnable = eventInfo.getBoolean("isRandomizedKeypadEnabled")
        // Stores the flag, then tells VaultWrapper that vault information changed before replying
        // with no arguments.
        ConfigurationManager.getInstance()
            .setRandomizeKeypadEnable(isEnable, IdscPreference.getNaGuid())
        notifyVaultInfoChanged()
        successCallBack?.invoke()
    }

    private fun getAppAutofillStatus(successCallBack: Callback?, failureCallBack: Callback?) {
        val map = Arguments.createMap()
        map.putBoolean("isAppAutofillEnabled", isAppAutofillEnabled())
        successCallBack?.invoke(map)
    }

    private fun isAppAutofillEnabled(): Boolean {
        // On Oreo and above, the status comes from the platform autofill service check. Below
        // Oreo, it comes from whether AppsAccessibilityService, identified by its canonical class
        // name, is enabled as an accessibility service.
        return if (Utils.isOreoAndAbove()) {
            Utils.isAutofillServiceEnabled(reactContext)
        } else {
            val className = AppsAccessibilityService::class.java.canonicalName
            val accessibilityHelper = AccessibilityHelper()
            accessibilityHelper.isAccessibilitySettingsOn(
                reactContext,
                className
            )
        }
    }

    private fun getChromeAutofillStatus(successCallBack: Callback?, failureCallBack: Callback?) {
        val map = Arguments.createMap()
        map.putBoolean("isChromeAutofillEnabled", isChromeAutofillEnabled())
        successCallBack?.invoke(map)
    }

    /**
     * Chrome autofill status is the AppsAccessibilityService accessibility check at every API
     * level. Below Oreo, app and Chrome autofill therefore report the same value.
     */
    private fun isChromeAutofillEnabled(): Boolean {
        val className = AppsAccessibilityService::class.java.canonicalName
        val accessibilityHelper = AccessibilityHelper()
        return accessibilityHelper.isAccessibilitySettingsOn(
            reactContext,
            className
        )
    }

    /**
     * Builds the full settings snapshot from ConfigurationManager and device checks for the NA
     * GUID read once at the start. isForTelemetry changes only how isAppAutofillEnabled is
     * computed. Building the map calls isResetPasswordBiometricEnabled, which sends a ping in most
     * cases.
     */
    private fun buildSettingsMap(isForTelemetry: Boolean): WritableMap {
        val configManager = ConfigurationManager.getInstance()
        val naGuid = IdscPreference.getNaGuid()

        return Arguments.createMap().apply {
            val pinStatus = configManager.getPinStatus(naGuid)
            putBoolean("isPINAvailable", configManager.isPinInstalled(naGuid))
            // Evaluating this key has a side effect: each snapshot can record a reset-password
            // biometric ping.
            putBoolean("isResetPasswordAvailable", isResetPasswordBiometricEnabled())
            putBoolean("canUseDesktopUnlockFeature", canUseDesktopUnlock())
            putInt("pinStatusCode", pinStatus)

            // Unlike getRandomizedKeypadStatus, this reports the stored preference even when no
            // PIN is installed.
            putBoolean(
                "isRandomizedKeypadEnabled",
                configManager.isRandomizeKeypadEnable(naGuid)
            )

            putBoolean(
                "isAppAutofillEnabled",
                if (isForTelemetry) {
                    // The telemetry snapshot uses the fallback variant of the autofill service
                    // check instead of the API-level branch in isAppAutofillEnabled.
                    Utils.isAutofillServiceEnabledWithFallback(reactContext)
                } else {
                    isAppAutofillEnabled()
                }
            )

            putBoolean("isChromeAutofillEnabled", isChromeAutofillEnabled())
            putInt("autoLockTimeInSeconds", configManager.getAutoLogoutTime(naGuid))
            putInt("clearClipboardTimeInSeconds", configManager.getClearClipBoardTime(naGuid))
            putBoolean("isScreenshotAllowed", configManager.allowScreenshots)
            putBoolean("isAutoSaveEnabled", configManager.isAutoCaptureLogin(naGuid))
            putBoolean("isVaultSeamless", Utils.isVaultSeamless())
            putBoolean("isBiometricAvailable", isBiometricAvailable())
            putBoolean("isSecureHardwarePresent", Utils.isSecureHardwarePresent())

            val hasPermission =
                NotificationPermissionUtils.hasNotificationPermission(getApplicationContext())
            putBoolean("isPushNotificationsEnabled", hasPermission)
            // The notification status has three values. A granted permission gives "Authorized". A
            // missing permission that can still be requested gives "NotDetermined". Anything else
            // gives "Denied". For example, if permission is not granted and canRequestPermission
            // returns false, the result is "Denied".
            val status = when {
                hasPermission -> {
                    "Authorized"
                }
                NotificationPermissionUtils.canRequestPermission(reactContext) -> {
                    "NotDetermined"
                }
                else -> {
                    "Denied"
                }
            }
            putString(
                "notificationStatus",
                status
            )
        }
    }

    /**
     * All three checks must pass: API level Marshmallow or above, secure hardware, and
     * canAuthenticate. The first failing check returns false without evaluating the rest.
     */
    private fun isBiometricAvailable(): Boolean {
        if (!com.lanretro.mobile.idsc.shared.util.Utils.isMarshMallowAndAbove()) {
            return false
        }

        if (!Utils.isSecureHardwarePresent()) {
            return false
        }

        return BiometricUtils.canAuthenticate(reactContext)
    }

    /**
     * Returns true only on Marshmallow or above when the reset-vault keys exist in the keystore,
     * secure hardware is present, and biometrics are both supported and able to authenticate with
     * argument 255. Each outcome sends one ping, except when the keys or the secure hardware are
     * missing: that case returns false with no ping.
     */
    private fun isResetPasswordBiometricEnabled(): Boolean {
        var isBiometricEnabled = false
        if (!com.lanretro.mobile.idsc.shared.util.Utils.isMarshMallowAndAbove()) {
            PingImplement.getInstance()
                .vaultPwdResetBiometricNotSupportedDevice(reactContext)
            return isBiometricEnabled
        }
        if (ResetPasswordKeyUtils.doesVaultKeysExistOnKeystore(
                ResetPasswordKeyUtils.getResetVaultPreferenceName(),
                ResetPasswordKeyUtils.getResetVaultAliasName()
            ) && Utils.isSecureHardwarePresent()
        ) {
            // A device that supports biometrics but cannot authenticate with them gets the
            // not-enrolled ping, and the result stays false.
            if (BiometricUtils.isBiometricSupported(reactContext, 255)) {
                if (BiometricUtils.canAuthenticate(reactContext, 255)) {
                    PingImplement.getInstance()
                        .vaultPwdResetBiometricEnabledDevice(reactContext)
                    isBiometricEnabled = true
                } else {
                    PingImplement.getInstance()
                        .vaultPwdResetBiometricNotEnrolledDevice(reactContext)
                }
            } else {
                PingImplement.getInstance()
                    .vaultPwdResetBiometricNotSupportedDevice(reactContext)
            }
        }
        return isBiometricEnabled
    }

    /**
     * Uses the same API-level, keystore and secure-hardware gate as
     * isResetPasswordBiometricEnabled, but requires only biometric support, not the ability to
     * authenticate, and sends no pings. For example, a device with supported but unenrolled
     * biometrics gets true here and false for reset password.
     */
    private fun canUseDesktopUnlock(): Boolean {

        if (!com.lanretro.mobile.idsc.shared.util.Utils.isMarshMallowAndAbove()) {
            return false
        }
        return if (ResetPasswordKeyUtils.doesVaultKeysExistOnKeystore(
                ResetPasswordKeyUtils.getResetVaultPreferenceName(),
                ResetPasswordKeyUtils.getResetVaultAliasName()
            ) && Utils.isSecureHardwarePresent()
        ) {

            BiometricUtils.isBiometricSupported(
                reactContext,
                255
            )
        } else {
            false
        }
    }

    private fun notifyVaultInfoChanged() {
        // Looks up the registered VaultWrapper instance and forwards the change notification to
        // it.
        val vaultWrapper = ReactWrapperManager.getWrapper(VaultWrapper::class.java)
        vaultWrapper.notifyVaultInfoChanged()
    }

    private fun requestAutofillService(successCallBack: Callback?, failureCallBack: Callback?) {
        showAutofillService(successCallBack, failureCallBack)
    }

    /**
     * On Oreo and above this acts as a toggle. When the autofill intent is available and the
     * service is off, it opens the system picker without invoking a callback. When the service is
     * on, it disables it and replies true. The second check runs in the same call, right after the
     * picker is launched, and does not wait for the picker's result. Below Oreo it shows the
     * accessibility dialog only when the tour-page flag is set, and never replies.
     */
    fun showAutofillService(successCallBack: Callback?, failureCallBack: Callback?) {
        if (Utils.isOreoAndAbove()) {
            if (ConfigurationManager.getInstance()
                    .isAutoFillIntentAvailable() && !Utils.isAutofillServiceEnabled(reactContext)
            ) {
                val intent = Intent(Settings.ACTION_REQUEST_SET_AUTOFILL_SERVICE)
                // The package: URI names this app in the autofill-service request.
                intent.data = Uri.parse("package:" + reactContext.packageName)
                // The picker and its guide overlay start only when an activity is attached. The
                // ping below is sent either way and receives currentActivity, which may be null.
                reactContext.currentActivity?.let {
                    it.startActivityForResult(intent, AUTOFILL_REQUEST_CODE, null)
                    GuidedPermissionRequest.launchGuide(
                        it,
                        GuidedPermissionRequest.PermissionGuide.AUTOFILL
                    )
                }
                PingImplement.getInstance()
                    .clicksOnSettingsTurnOnServiceAAFS(reactContext.currentActivity)
            }
            if (Utils.isAutofillServiceEnabled(reactContext)) {
                val afm = reactContext.getSystemService(AutofillManager::class.java)
                // Turns off autofill through the platform AutofillManager, then reports true and
                // records the turn-off ping.
                afm.disableAutofillServices()
                successCallBack?.invoke(true)
                PingImplement.getInstance()
                    .sitesAndAppsTurnOfAppsAutofill(reactContext.currentActivity)
            }
        } else {
            if (ConfigurationManager.getInstance().getTourPageShownAccessibility()) {
                Utils.alertDialogForAccessibility(reactContext.currentActivity)
            }
        }
    }

    /**
     * Without notification permission, it asks the user or opens settings, and the listener later
     * replies true or false. If there is no current activity at that point, neither callback
     * fires. With permission already granted, it forwards slider event 130 to the activity, if the
     * activity implements the listener, and replies true.
     */
    private fun handlePushNotificationTapped(successCallBack: Callback?, failureCallBack: Callback?) {
        val hasPermission =
            NotificationPermissionUtils.hasNotificationPermission(getApplicationContext())

        if (!hasPermission) {
            val currentActivity: Activity? = this.reactContext.currentActivity
            if (currentActivity != null) {
                NotificationPermissionUtils.requestPermissionOrOpenSettings(
                    currentActivity,
                    object : NotificationPermissionUtils.NotificationPermissionListener {
                        override fun onPermissionGranted() {
                            successCallBack?.invoke(true)
                            // Reads the current activity again when the grant arrives, because the
                            // activity may have changed while the permission prompt or settings
                            // screen was open.
                            val currentActivity: Activity? = reactContext.currentActivity
                            if (currentActivity is SliderbarManager.SliderPanelEventListener) {
                                currentActivity.onEvent(
                                    130,
                                    null
                                )
                            }
                            // Both listener outcomes push a fresh settings snapshot, so JS picks
                            // up the new notification fields.
                            sendSettingsChangeEvent()
                        }

                        override fun onPermissionDenied() {
                            successCallBack?.invoke(false)
                            sendSettingsChangeEvent()
                        }
                    }
                )
            }
        } else {
            val currentActivity: Activity? = reactContext.currentActivity
            if (currentActivity is SliderbarManager.SliderPanelEventListener) {
                currentActivity.onEvent(130, null)
            }
            successCallBack?.invoke(true)
        }
    }

    /**
     * Returns silently when there is no activity or it has no resources. "Restart" runs
     * restartApp, and "Later" just closes the dialog and leaves the current window's flags as they
     * are.
     */
    private fun showRestartAppDialog() {
        val ctx = reactContext.currentActivity ?: return
        val resource = ctx.resources ?: return
        AlertDialog.Builder(reactContext.currentActivity).setTitle(resource.getString(R.string.restart_app))
            .setMessage(
                resource.getString(
                    R.string.allow_screenshots_warning_message,
                    resource.getString(R.string.app_name)
                )
            )
            .setPositiveButton(R.string.restart) { dialog, which -> restartApp(this, dialog, which) }
            .setNegativeButton(R.string.later, null)
            .show()
    }

    /**
     * The dialog is shown only for an attached activity that is not finishing. It is
     * non-cancelable, so it stays up until a registration callback dismisses it.
     */
    private fun showProgressDialog() {
        if (reactContext.currentActivity !== null && !this.reactContext.currentActivity!!.isFinishing) {
            progressDialog = ProgressDialog(reactContext.currentActivity)
            progressDialog?.setMessage(reactContext.currentActivity?.resources?.getString(R.string.progressing))
            progressDialog?.setCancelable(false)
            progressDialog?.show()
        }
    }

    private fun dismissProgressDialog() {
        if (progressDialog != null && progressDialog!!.isShowing) {
            // Dismisses only while the owning activity is alive; otherwise the reference is kept
            // and the dialog is not touched.
            if (reactContext.currentActivity !== null && !this.reactContext.currentActivity!!.isFinishing) {
                progressDialog!!.dismiss()
            }
        }
    }

    /**
     * Shows a blocking progress dialog, then starts a forced device registration. Both outcomes
     * dismiss the dialog, increment a ping counter and send telemetry tagged "Settings". JS tells
     * the outcomes apart by the strings "success" and "failure". failureCallBack is never invoked.
     */
    private fun registerDeviceForDesktopUnlock(successCallBack: Callback?, failureCallBack: Callback?) {

        showProgressDialog()
        val remoteUnlockConfig = RemoteUnlockConfig()
        // Force registration is set on every call from the settings screen.
        remoteUnlockConfig.setIsForceRegistration(true)

        val remoteUnlockVaultClient = RemoteUnlockVaultClient(reactContext)
        remoteUnlockVaultClient.registerDevice(
            remoteUnlockConfig,
            object : RemoteUnlockVaultClient.DeviceRegisterCallback {
                override fun success(status: RemoteUnlockFeature.RemoteUnlockFeatureStatus?) {
                    dismissProgressDialog()
                    PingImplement.getInstance().incrementByOne(
                        reactContext,
                        "remote_unlock_registration_force_success"
                    )
                    successCallBack?.invoke("success")
                    TelemetryManager.sendMobileUnlockRegistrationSuccess(
                        "Settings"
                    )
                }

                override fun failure(error: String) {
                    dismissProgressDialog()
                    PingImplement.getInstance().incrementByOne(
                        reactContext,
                        "remote_unlock_registration_force_failed"
                    )
                    // The result string is delivered through the success callback in both cases.
                    successCallBack?.invoke("failure")
                    TelemetryManager.sendMobileUnlockRegistrationFailed(
                        "Settings",
                        error
                    )
                }
            }
        )
    }

    /**
     * On Oreo and above, accessibility is always reported true and autofill reflects the platform
     * service. Below Oreo, autofill is reported true and accessibility reflects the real check.
     * Push notifications are reported true unless reset-password biometrics are enabled, in which
     * case the actual permission is used. For example, with biometrics enabled and no permission,
     * the result is false. Any exception becomes a fixed failure message.
     */
    private fun getWarningCardStatus(successCallBack: Callback?, failureCallBack: Callback?) {
        try {
            val context = this.getApplicationContext()
            val className = AppsAccessibilityService::class.java.canonicalName
            val isAccessibilityEnabled = AccessibilityHelper().isAccessibilitySettingsOn(context, className)

            val isAutofillFeatureEnabled = if (Utils.isOreoAndAbove()) {
                Utils.isAutofillServiceEnabled(context)
            } else {
                true
            }

            val map = Arguments.createMap().apply {
                if (Utils.isOreoAndAbove()) {
                    putBoolean("isAccessibilityEnabled", true)
                } else {
                    putBoolean("isAccessibilityEnabled", isAccessibilityEnabled)
                }
                putBoolean("isAutofillFeatureEnabled", isAutofillFeatureEnabled)

                // Calling isResetPasswordBiometricEnabled here also sends its ping each time the
                // warning card status is read.
                val isPushNotificationsEnabled = if (!isResetPasswordBiometricEnabled()) {
                    true
                } else {
                    NotificationPermissionUtils.hasNotificationPermission(getApplicationContext())
                }
                putBoolean("isPushNotificationsEnabled", isPushNotificationsEnabled)
            }

            successCallBack?.invoke(map)
        } catch (e: Exception) {
            failureCallBack?.invoke("Error retrieve Settings Data")
        }
    }

    /**
     * A missing "data" key throws InvalidParameterException, which the catch turns into a failure
     * reply with its message. A present but null map skips the save and still replies success. Any
     * exception from the inner reads or the save is reported the same way as the missing key.
     */
    fun setPasswordGeneratorSettings(eventInfo: ReadableMap, successCallBack: Callback?, failureCallBack: Callback?) {
        try {
            if (!eventInfo.hasKey("data")) {
                throw InvalidParameterException("Settings Data not available")
            }
            val settingsData = eventInfo.getMap("data")
            settingsData?.let {
                ConfigurationManager.getInstance().savePasswordGeneratorSettings(
                    IdscPreference.getNaGuid(),
                    it.getInt("passwordLength"),
                    it.getBoolean("isAlphabetsAllowed"),
                    it.getBoolean("isNumbersAllowed"),
                    it.getBoolean("isSpecialCharAllowed"),
                    it.getBoolean("isMixedCaseAllowed")
                )
            }
            successCallBack?.invoke()
        } catch (e: Exception) {

            failureCallBack?.invoke(e.message ?: e.toString())
        }
    }

    /**
     * Expects exactly five stored values, read by position and cast: an Int length followed by
     * four Booleans. Any other size throws InvalidObjectException. A value of the wrong type
     * throws ClassCastException. Both are caught and reported through failureCallBack.
     */
    fun getPasswordGeneratorSettings(successCallBack: Callback?, failureCallBack: Callback?) {
        try {
            val passGenSettings = ConfigurationManager.getInstance().getPasswordGeneratorSettings(IdscPreference.getNaGuid())
            if (passGenSettings.size != 5) {
                throw InvalidObjectException("Password Generator settings value length not match")
            }
            val map = Arguments.createMap()
            map.putInt("passwordLength", passGenSettings[0] as Int)
            map.putBoolean("isAlphabetsAllowed", passGenSettings[1] as Boolean)
            map.putBoolean("isNumbersAllowed", passGenSettings[2] as Boolean)
            map.putBoolean("isMixedCaseAllowed", passGenSettings[3] as Boolean)
            map.putBoolean("isSpecialCharAllowed", passGenSettings[4] as Boolean)
            successCallBack?.invoke(map)
        } catch (e: Exception) {
            failureCallBack?.invoke(e.message ?: e.toString())
        }
    }

    /**
     * Combines three stored values. For example, an upgraded user whose first install had major
     * version 7 and who has not seen the tour gets true. After setShouldShowV8AppTour runs, the
     * same user gets false.
     */
    fun getShouldShowV8AppTour(successCallBack: Callback?, failureCallBack: Callback?) {
        try {
            val isV8AppTourShown = ConfigurationManager.getInstance().getV8AppTourWasShown()
            val shouldShowAppTour = ConfigurationManager.getInstance().isAppUpgraded()
            val isAppInstalledV8 =
                ConfigurationManager.getInstance().getFirstInstallMajorVersionCode() == 8
            // The tour is shown only to upgraded users whose first install was not V8 and who have not seen it yet.
            val map = Arguments.createMap()
            map.putBoolean(
                "shouldShowAppTour",
                !isAppInstalledV8 && !isV8AppTourShown && shouldShowAppTour
            )
            successCallBack?.invoke(map)
        } catch (e: Exception) {
            failureCallBack?.invoke(e.message ?: e.toString())
        }
    }

    fun setShouldShowV8AppTour(successCallBack: Callback?, failureCallBack: Callback?) {
        try {
            // Sets the flag that getShouldShowV8AppTour reads, so later checks return false.
            ConfigurationManager.getInstance().setV8AppTourWasShown(true)
            successCallBack?.invoke()
        } catch (e: Exception) {
            failureCallBack?.invoke(e.message ?: e.toString())
        }
    }

}

/**
 * Builds an immutable PendingIntent for EntryActivity. FLAG_CANCEL_CURRENT replaces any earlier
 * pending intent with request code 1. The intent is handed to DelayStartActivity with a 500 ms
 * delay, and then the current activity finishes. If no activity is attached, or getIntent returns
 * null, nothing happens beyond the dialog closing. The dialog and which arguments are not read.
 */
private fun restartApp(wrapper: SettingsWrapper, dialog: DialogInterface, which: Int) {
    if (wrapper.reactContext.currentActivity == null) {
        return
    }
    val appIntent = Intent(wrapper.reactContext.currentActivity, EntryActivity::class.java)
    val intent = PendingIntent.getActivity(
        wrapper.reactContext.currentActivity,
        1, appIntent,
        PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )
    val startDelayActivityIntent = DelayStartActivity.getIntent(
        wrapper.reactContext?.currentActivity,
        intent, 500L
    )
    if (startDelayActivityIntent != null) {
        wrapper.reactContext.currentActivity?.startActivity(startDelayActivityIntent)
        // The current activity is finished only after the delayed starter has been launched, so
        // the app is not left without a pending relaunch.
        wrapper.reactContext.currentActivity?.finish()
    }
}

/**
 * Sets FLAG_SECURE only on the current activity's window. If no activity is attached, the flag is
 * not applied but the success callback still fires.
 */
private fun applyScreenshotBlock(wrapper: SettingsWrapper, successCallBack: Callback?) {
    wrapper.reactContext.currentActivity?.window?.setFlags(
        WindowManager.LayoutParams.FLAG_SECURE,
        WindowManager.LayoutParams.FLAG_SECURE
    )
    // The value was stored before this block was posted, so the reply here is the just-saved
    // false.
    successCallBack?.invoke(ConfigurationManager.getInstance().allowScreenshots)
}

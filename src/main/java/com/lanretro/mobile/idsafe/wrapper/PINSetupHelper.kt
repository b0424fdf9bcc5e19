/*
 * Creates, changes and deletes the vault PIN for React Native callers, and reports each outcome
 * through success and failure callbacks. createPIN validates the event map and connectivity,
 * fetches the account access token, then on an IO coroutine shows a progress dialog, asks
 * VaultManager to create the PIN and records the device key. It dismisses the dialog on the main
 * thread and, on success, stores a fingerprint-encrypted copy and updates configuration and JS
 * state. deletePIN uses the same dialog-and-IO pattern. Failures after validation go through
 * handleSetupError, which maps exception types to string codes and, for some codes, updates PIN
 * state or sends a ping.
 */
package com.lanretro.mobile.idsafe.wrapper

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.util.Log
import androidx.annotation.StringRes
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReadableMap
import com.lanretro.idsc.IdscClientFactory
import com.lanretro.idsc.IdscPreference
import com.lanretro.idsc.data.type.SecureString
import com.lanretro.idsc.exception.AccountNotExistException
import com.lanretro.idsc.exception.AuthExpireException
import com.lanretro.idsc.exception.NAGUIDMismatchException
import com.lanretro.idsc.exception.RatingThresholdException
import com.lanretro.idsc.exception.ServerSideException
import com.lanretro.mobile.idsafe.R
import com.lanretro.mobile.idsafe.ping.PingImplement
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager
import com.lanretro.mobile.idsc.shared.util.Utils
import com.lanretro.mobile.safebrowser.util.PerfProfiler
import com.lanretro.util.EncryptPINUtil
import com.lanretro.util.IdscUtils
import com.lanretro.vault.VaultManager
import com.lanretro.vault.exception.InvalidVaultPasswordException
import io.sentry.android.core.SentryLogcatAdapter
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object PINSetupHelper {

    private val logTag = "SettingsPINHelper"

    /**
     * A null exception and any unmatched type both yield "UnknownError". Branches are tested top
     * to bottom, so a subtype that matches an earlier branch takes that branch.
     */
    internal fun handleSetupError(appContext: Context?, exception: Exception?, failureCallBack: Callback?) {
        if (exception == null) {
            failureCallBack?.invoke("UnknownError")
        } else {
            when (exception) {
                is InvalidVaultPasswordException -> {
                    failureCallBack?.invoke("InvalidVaultPassword")
                }
                is RatingThresholdException -> {
                    handleRateLimited(failureCallBack)
                }
                is IOException -> {
                    handleIoError(appContext, failureCallBack)
                }
                is AuthExpireException, is NAGUIDMismatchException -> {
                    // no callback is invoked for these errors
                }
                is AccountNotExistException -> {
                    handlePinNotFound(failureCallBack)
                }
                is ServerSideException -> {
                    handleServerError(appContext, failureCallBack)
                }
                else -> {
                    failureCallBack?.invoke("UnknownError")
                }
            }
        }
    }

    private fun handleIoError(appContext: Context?, failureCallBack: Callback?) {
        PingImplement.getInstance().pinSetupFailureWrite(appContext)
        failureCallBack?.invoke("IOException")
    }

    private fun handlePinNotFound(failureCallBack: Callback?) {
        // Writes the same PIN state value 2 that resetPinState writes after a deletion, keyed by
        // the account GUID.
        ConfigurationManager.getInstance().setPin(2, IdscPreference.getNaGuid())
        failureCallBack?.invoke("PINNotFound")
    }

    private fun handleServerError(appContext: Context?, failureCallBack: Callback?) {
        PingImplement.getInstance().pinSetupFailureServer(appContext)
        failureCallBack?.invoke("GenericServerError")
    }

    private fun handleRateLimited(failureCallBack: Callback?) {
        // Rate limiting is recorded per account GUID before JS is told, so the flag is set even if
        // no callback is supplied.
        ConfigurationManager.getInstance().setPinIsRateLimited(IdscPreference.getNaGuid())
        failureCallBack?.invoke("ServerRateLimited")
    }

    /**
     * Returns false only after it has already invoked the failure callback, so callers just
     * return. Offline use is still allowed when the vault has a cache.
     */
    private fun validateEventInfo(appContext: Context?, eventInfo: ReadableMap, failureCallBack: Callback?): Boolean {
        if (!eventInfo.hasKey("pinValue")) {
            failureCallBack?.invoke("Expected value from event is null")
            return false
        }

        if (!Utils.isOnline(appContext) && !VaultManager.getInstance().hasCache()) {
            failureCallBack?.invoke("DeviceOffline")
            return false
        }

        return true
    }

    fun changePIN(activity: Activity, eventInfo: ReadableMap, successCallBack: Callback?, failureCallBack: Callback?) {
        // CreatePIN() can be used to change the PIN.
        createPIN(activity, eventInfo, successCallBack, failureCallBack)
    }

    fun createPIN(activity: Activity, eventInfo: ReadableMap, successCallBack: Callback?, failureCallBack: Callback?) {
        if (!validateEventInfo(activity, eventInfo, failureCallBack)) {
            return
        }

        // validateEventInfo has already confirmed that the key is present.
        val pinValueStr = eventInfo.getString("pinValue")!!
        val pwd = SecureString(pinValueStr)

        // fetch the account access token before setting up the PIN
        IdscPreference.getAccountAccessToken(object : IdscPreference.AccessTokenCallBack {

            // Token fetch failures go through the same exception-to-code mapping as setup
            // failures.
            override fun onFailure(exception: Exception) {
                handleSetupError(activity, exception, failureCallBack)
            }

            override fun onSuccess(token: String) {
                // Vault work runs on the IO dispatcher, and only the dialog show and dismiss
                // switch to Main, where UI must be touched.
                GlobalScope.launch(Dispatchers.IO) {
                    var isSuccess = true
                    // The dialog is shown before createPin so that it stays visible for the whole
                    // setup.
                    val dialog = showProgressDialog(activity, R.string.wait_for_create_pin)

                    // do PIN setup
                    PerfProfiler.getProfiler().startProfile("PinSetUp")
                    // An exception from createPin or from reading the device key lands in the
                    // catch block. In that case NKSMid is not updated.
                    try {
                        // Create PIN
                        if (VaultManager.getInstance().createPin(pwd)) {
                            // Update NKSMid with the device key
                            val iDeviceKey = IdscClientFactory.getIdscClient(activity).deviceKey
                            ConfigurationManager.getInstance().setNKSMid(iDeviceKey)
                        } else {
                            isSuccess = false
                            handleSetupError(activity, null, failureCallBack)
                        }
                    } catch (e: Exception) {
                        isSuccess = false
                        SentryLogcatAdapter.e(logTag, "Exception when trying to setup PIN", e)
                        handleSetupError(activity, e, failureCallBack)
                    }

                    // Runs on both the success and failure paths, so the dialog never outlives the
                    // attempt.
                    withContext(Dispatchers.Main) {
                        dialog?.dismiss()
                    }

                    // The profile span also covers the time taken by the dialog dismissal.
                    PerfProfiler.getProfiler().endProfile("PinSetUp")

                    // On failure the failure callback has already been called, from the catch
                    // block or, when createPin returns false, with "UnknownError".
                    if (isSuccess) {
                        // Runs only after a successful createPin and still on the IO thread,
                        // before any success is reported.
                        storeFingerprintKey(activity, pwd)

                        onPinCreated(activity, successCallBack)
                    }
                }
            }
        })
    }

    /**
     * The key name is the account pref key plus "_encryptedPIN", the same name that
     * clearEncryptedPin builds, so a later deletion can find it. When fingerprint hardware is
     * unavailable, nothing is stored.
     */
    private fun storeFingerprintKey(activity: Activity, pwd: SecureString) {
        // Storing key for fingerprint
        val encryptPINUtil = EncryptPINUtil(activity)
        if (encryptPINUtil.fingerprintAvailable()) {
            val key = IdscUtils.getPrefKeyUsingNaAccount() + "_encryptedPIN"
            encryptPINUtil.createNewKeys(key)
            encryptPINUtil.encryptString(pwd.toString(), key)
        }
    }

    /**
     * Suspends the IO coroutine until the dialog has been created and shown on Main, then returns
     * it to the caller.
     */
    private suspend fun showProgressDialog(activity: Activity, @StringRes resourceId: Int): ProgressDialog? {
        return withContext(Dispatchers.Main) {
            val progressDialog = Utils.createProgressDialog(activity, activity.getString(resourceId), false)
            progressDialog.show()
            progressDialog
        }
    }

    /**
     * Called from the IO coroutine, so the success callback runs off the main thread. The ping and
     * setPin(0) happen before JS hears of success, and the settings and vault events follow it.
     */
    private fun onPinCreated(activity: Activity, successCallBack: Callback?) {
        Log.d(logTag, "create pin successful.")
        PingImplement.getInstance().sumUpSetupPinForVaultUnlock(activity)
        ConfigurationManager.getInstance().setPin(0, IdscPreference.getNaGuid())
        successCallBack?.invoke(true)
        sendSettingsChangeEvent2()
        notifyVaultInfoChanged()
    }

    /**
     * Looks up the SettingsWrapper instance through ReactWrapperManager.
     */
    private fun sendSettingsChangeEvent2() {
        // emits event to receiver in JS to update state
        ReactWrapperManager.getWrapper(SettingsWrapper::class.java).sendSettingsChangeEvent()
    }

    /**
     * Also reached from deletePIN, so both PIN flows refresh vault info in the same way.
     */
    internal fun notifyVaultInfoChanged() {
        val vaultWrapper = ReactWrapperManager.getWrapper(VaultWrapper::class.java)
        vaultWrapper.notifyVaultInfoChanged()
    }

    /**
     * On failure, the pinDeleteError ping is sent before handleSetupError maps the exception.
     * Local PIN state is changed only when VaultManager.deletePIN returns without throwing.
     */
    fun deletePIN(activity: Activity, successCallBack: Callback?, failureCallBack: Callback?) {
        GlobalScope.launch(Dispatchers.IO) {
            val dialog = showProgressDialog(activity, R.string.deleting_pin_progress_message)
            var isSuccess = true

            try {
                VaultManager.getInstance().deletePIN()
            } catch (e: Exception) {
                isSuccess = false
                SentryLogcatAdapter.e(logTag, "Exception when trying to delete PIN", e)
                // Log Ping for PIN delete error
                PingImplement.getInstance().pinDeleteError(activity)
                handleSetupError(activity, e, failureCallBack)
            }

            withContext(Dispatchers.Main) {
                dialog?.dismiss()
            }

            if (isSuccess) {
                // user-initiated PIN deletion calls for Ping
                PingImplement.getInstance().sumUpPinDeletedByUserDelete(activity)
                // State is reset before the change events fire, so JS listeners read the updated
                // values.
                resetPinState(activity)
                sendSettingsChangeEvent2()
                notifyVaultInfoChanged()
                // The success callback comes last, after the ping, the state reset and both
                // events.
                successCallBack?.invoke(true)
            }
        }
    }

    /**
     * Sets PIN state 2, turns off the randomized keypad and removes any fingerprint-encrypted PIN
     * for the account.
     */
    private fun resetPinState(context: Context?) {
        ConfigurationManager.getInstance().setPin(2, IdscPreference.getNaGuid())

        ConfigurationManager.getInstance().setRandomizeKeypadEnable(false, IdscPreference.getNaGuid())
        clearEncryptedPin(context)
    }

    private fun clearEncryptedPin(context: Context?) {
        val encryptPINUtil = EncryptPINUtil(context)

        val key = IdscUtils.getPrefKeyUsingNaAccount() + "_encryptedPIN"
        // Acts only when an encrypted PIN is stored. It then deletes the keystore key and clears
        // both the PIN and its IV, whose pref key uses the "_IV" suffix.
        ConfigurationManager.getInstance().getEncryptedPIN(key)?.let {
            encryptPINUtil.deleteKey(key)
            ConfigurationManager.getInstance().setEncryptedPIN(null, key)
            ConfigurationManager.getInstance().setEncryptionIV(null, IdscUtils.getPrefKeyUsingNaAccount() + "_IV")
        }
    }
}

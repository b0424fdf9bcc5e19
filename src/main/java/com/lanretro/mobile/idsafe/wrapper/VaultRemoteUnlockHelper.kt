/*
 * Registers the device for remote vault unlock for a React caller and reports the outcome through
 * the success and failure callbacks it was built with. Both setupRemoteUnlock and
 * requestPermissionsAndSetupRemoteUnlock lead to registerDevice. On success, or on the
 * FEATURE_CONFIGURED message, its callback sends a seamless success response built from the public
 * key and entity ID held in DataHolder. That task's result decides whether the caller gets true or
 * an error message. Failures also start a failure response task, but only for QR-code-scan flows,
 * and steps along the way send seamless pings while the activity is alive.
 */
package com.lanretro.mobile.idsafe.wrapper

import android.app.Activity
import android.content.Context
import android.util.Log
import com.facebook.react.bridge.Callback
import com.lanretro.idsafe.remoteunlock.model.ResponseData
import com.lanretro.idsc.IdscPreference
import com.lanretro.mobile.idsafe.desktopseamlessflow.SeamlessVaultUnlockResult
import com.lanretro.mobile.idsafe.desktopseamlessflow.StatusType
import com.lanretro.mobile.idsafe.desktopseamlessflow.tasks.SeamlessUnlockVaultFailureResponseTask
import com.lanretro.mobile.idsafe.desktopseamlessflow.tasks.SeamlessUnlockVaultSuccessResponseTask
import com.lanretro.mobile.idsafe.ping.PingImplement
import com.lanretro.mobile.idsafe.ui.seamlesssignin.SeamlessLoginUtils
import com.lanretro.mobile.idsafe.util.DataHolder
import com.lanretro.mobile.idsafe.util.NotificationPermissionUtils
import com.lanretro.mobile.idsafe.util.NotificationPermissionUtils.NotificationPermissionListener
import com.lanretro.mobile.idsafe.vaultunlock.RemoteUnlockVaultClient
import com.lanretro.mobile.idsafe.vaultunlock.RemoteUnlockVaultClient.DeviceRegisterCallback
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager
import com.lanretro.remotevaultunlock.vaultunlock.RemoteUnlockFeature
import io.sentry.android.core.SentryLogcatAdapter
import java.lang.ref.WeakReference

class VaultRemoteUnlockHelper(
    activity: Activity,
    private val successCallback: Callback?,
    private val failureCallback: Callback?
) {
    private val tag = VaultRemoteUnlockHelper::class.java.simpleName
    /**
     * Weak so that a pending registration or task does not keep the activity alive; every callback
     * re-reads it and stops once it has been reclaimed.
     */
    val contextRef: WeakReference<Activity> = WeakReference(activity)
    /**
     * Compared with the message passed to deviceRegisterCallback.failure.
     */
    private val featureConfiguredMessage = "FEATURE_CONFIGURED"

    /**
     * Skips the notification permission prompt entirely. If the activity is gone, the activity
     * getter fires the failure callback and the ping is dropped as well, because sendSeamlessPing
     * has no context.
     */
    fun setupRemoteUnlock() {
        activity?.let {
            registerDevice(it)
        }

        sendSeamlessPing("33",
            "E",
            "setup_progress_screen_shown_seamless_on_boarding")
    }

    /**
     * The prompt is shown only when permission is missing and can still be requested; in every
     * other case registration starts at once.
     */
    fun requestPermissionsAndSetupRemoteUnlock() {
        val activity = activity ?: return

        if (!NotificationPermissionUtils.hasNotificationPermission(activity) &&
            NotificationPermissionUtils.canRequestPermission(activity)
        ) {
            NotificationPermissionUtils.requestNotificationPermission(activity, permissionListener)
        } else {
            registerDevice(activity)
        }
    }

    /**
     * Grant and denial lead to the same registration, so the answer never blocks setup.
     */
    private val permissionListener = object : NotificationPermissionListener {
        override fun onPermissionGranted() {
            contextRef.get()?.let {
                registerDevice(it)
            }
        }

        override fun onPermissionDenied() {
            contextRef.get()?.let {
                registerDevice(it)
            }
        }
    }

    /**
     * Reading this property has a side effect: when the activity has been reclaimed it fires the
     * failure callback before returning null.
     */
    private val activity: Activity?
        get() = getAndCheckContext()

    /**
     * A new client is made for each call, and its outcome arrives only through
     * deviceRegisterCallback.
     */
    private fun registerDevice(activity: Context) {
        val client = RemoteUnlockVaultClient(activity)
        client.registerDevice(null, deviceRegisterCallback)
    }

    /**
     * Both success and the FEATURE_CONFIGURED failure hand off to sendSeamlessSuccessResponse, the
     * only route that can reach the success callback.
     */
    private val deviceRegisterCallback: DeviceRegisterCallback = object : DeviceRegisterCallback {
        override fun failure(message: String?) {
            val activity = contextRef.get() ?: return

            // An already configured feature counts as a successful registration
            if (featureConfiguredMessage == message) {
                sendSeamlessSuccessResponse(activity)
            } else {
                SentryLogcatAdapter.e(
                    tag,
                    "Desktop unlock failed due to Mobile Unlock Registration"
                )
                // Runs before notifyFailure; it sends nothing unless the flow came from a QR code
                // scan and an entity ID is stored.
                sendSeamlessFailureResponse(activity, StatusType.MOBILE_UNLOCK_REGISTRATION_FAILURE)
                notifyFailure(message)
                sendSeamlessPing(
                    "32",
                    "M",
                    "desktop_setup_failed_due_to_mobile_unlock_registration_failed"
                )
                sendSeamlessErrorPing(
                    "33",
                    "K",
                    "desktop_setup_failure_due_to_mobile_unlock_registration",
                    message
                )
            }
        }

        override fun success(status: RemoteUnlockFeature.RemoteUnlockFeatureStatus?) {
            contextRef.get()?.let {
                sendSeamlessSuccessResponse(it)
            }
        }
    }

    /**
     * Needs both values saved for the onboarding request. If the key is missing, or the entity ID
     * is null or empty, no task runs and neither callback fires. The key is copied so that the
     * task gets its own array.
     */
    private fun sendSeamlessSuccessResponse(context: Context) {
        val publicKey = retrieveData("public_key_from_onboarding_request") as ByteArray?
        val entityId = retrieveData("entityid_from_onboarding_request") as String?

        if (publicKey != null && !entityId.isNullOrEmpty()) {
            // false, so this task's completion is handled in updateSeamlessOnBoardResult instead
            // of being ignored.
            val result = buildSeamlessOnboardResult(false)
            val seamlessASS = SeamlessUnlockVaultSuccessResponseTask(
                publicKey.copyOf(publicKey.size),
                entityId,
                result,
                context
            )
            seamlessASS.execute()
        }
    }

    /**
     * Reads a per-user flag whose key is the prefix plus the current NaGuid, and reports G for
     * seamlessly onboarded users and H otherwise.
     */
    private fun sendOnboardedStatusPing() {
        val onBoardedUserStatus = ConfigurationManager.getInstance()
            .getSeamlessOnBoardedStatus("is_seamless_onboarded_user_prefix" + IdscPreference.getNaGuid())
        if (onBoardedUserStatus) {
            sendSeamlessPing(
                "32",
                "G",
                "desktop_setup_processed_seamlessly_on_boarded_user"
            )
        } else {
            sendSeamlessPing(
                "32",
                "H",
                "desktop_setup_processed_non_seamlessly_on_boarded_user"
            )
        }
    }

    private fun sendSeamlessPing(payload: String, pingValue: String, pingAction: String) {
        val context = contextRef.get()
        if (context != null) {
            PingImplement.getInstance().sendSeamlessPing(context, payload, pingValue, pingAction)
        }
    }

    /**
     * With isFailureResult true the callback returns at once. This lets the error branches below
     * start a failure response task without that task's result feeding back in here.
     */
    private fun buildSeamlessOnboardResult(isFailureResult: Boolean): SeamlessVaultUnlockResult {
        return object : SeamlessVaultUnlockResult {
            override fun updateSeamlessOnBoardResult(responseData: ResponseData?, e: Exception?) {
                val activity = contextRef.get() ?: return

                if (isFailureResult) {
                    return
                }

                if (e != null) {
                    Log.i(tag, "Seamless on boarding is failed")
                    SentryLogcatAdapter.e(tag, "Exception: " + e.message)
                    notifyFailure(e.message)
                    sendSeamlessFailureResponse(activity, StatusType.FAILURE_IN_BUILDING_RESPONSE_KEY)
                } else if (responseData != null) {
                    // Any status other than exactly 200, including a missing one, counts as
                    // failure; for example, 201 reaches the failure callback as "Failed with
                    // status201".
                    if (responseData.statusCode == null || responseData.statusCode != 200) {
                        Log.i(tag, "Seamless on boarding is failed")
                        Log.i(
                            tag,
                            "Seamless on boarding status code:" + responseData.statusCode
                        )
                        notifyFailure("Failed with status" + responseData.statusCode)
                        sendSeamlessFailureResponse(activity, StatusType.FAILURE_IN_BUILDING_RESPONSE_KEY)
                    } else {
                        Log.i(tag, "Seamless on boarding is successful")
                        // Cleared only on success, so after a failure the stored key and entity ID
                        // stay in DataHolder.
                        DataHolder.getInstance()
                            .save("public_key_from_onboarding_request", null)
                        DataHolder.getInstance()
                            .save("entityid_from_onboarding_request", null)
                        notifySuccess()
                    }
                }
            }
        }
    }

    private fun notifySuccess() {
        successCallback?.invoke(true)
        sendOnboardedStatusPing()
    }

    private fun notifyFailure(msg: String?) {
        failureCallback?.invoke(msg)
    }

    private fun sendSeamlessErrorPing(payload: String, pingValue: String, pingAction: String, status: String?) {
        val context = contextRef.get()
        if (context != null) {
            PingImplement.getInstance()
                .sendSeamlessErrorPing(context, payload, pingValue, pingAction, status)
        }
    }

    /**
     * Unlike the success path, an empty entity ID passes this check; only null stops it.
     */
    private fun sendSeamlessFailureResponse(context: Context, status: StatusType) {
        if (!SeamlessLoginUtils.isFromQRCodeScan()) {
            return
        }
        val entityId = retrieveData("entityid_from_onboarding_request") as String?
        if (entityId == null) {
            return
        }
        // true turns the result callback into a no-op, so this task's outcome never reaches the
        // React callbacks.
        val result = buildSeamlessOnboardResult(true)
        val seamlessASF = SeamlessUnlockVaultFailureResponseTask(entityId, result, context, status)
        seamlessASF.execute()
    }

    private fun getAndCheckContext(): Activity? {
        val activity = contextRef.get()
        if (activity == null) {
            notifyFailure("Initialisation failed, need context")
        }
        return activity
    }

    /**
     * Values are untyped and callers cast them, so a value of another type stored under these keys
     * would throw ClassCastException.
     */
    private fun retrieveData(key: String?): Any? {
        return DataHolder.getInstance().retrieve(key)
    }
}

/*
 * Bridges React events that carry a remoteUnlockEvent key to the remote unlock helper and to the
 * notification permission checks. The constructor registers for that key, and onMfwEvent
 * dispatches on its string value. Queries are answered through the success callback, while setup
 * requests pass both callbacks to a fresh VaultRemoteUnlockHelper.
 */
package com.lanretro.mobile.idsafe.wrapper

import android.util.Log
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReadableMap
import com.lanretro.mobile.idsafe.ui.seamlesssignin.SeamlessLoginUtils
import com.lanretro.mobile.idsafe.util.NotificationPermissionUtils

class VaultRemoteUnlockWrapper(reactContext: ReactContext) :
    BaseReactWrapper(reactContext) {

    init {
        init()
    }

    override fun init() {
        listen("remoteUnlockEvent")
    }

    override fun onMfwEvent(map: ReadableMap?, success: Callback?, failure: Callback?) {
        // Events without the key are logged and ignored, and neither callback is invoked.
        if (!map?.hasKey("remoteUnlockEvent")!!) {
            Log.d("VaultRemoteUnlockWrapper", "Invalid VaultRemoteUnlockWrapper Event : $map")
            return
        }

        // Unrecognised values fall through without any reply.
        when (map?.getString("remoteUnlockEvent")) {
            "setupRemoteUnlock" -> {
                // With no current activity no helper is created, so neither callback fires.
                val vaultRemoteUnlockHelper = reactContext.currentActivity?.let {
                    VaultRemoteUnlockHelper(
                        it,
                        success,
                        failure
                    )
                }
                vaultRemoteUnlockHelper?.setupRemoteUnlock()
            }
            "isPushNotificationsEnabled" -> {
                reactContext.currentActivity?.let {
                    if (success != null) {
                        success(NotificationPermissionUtils.hasNotificationPermission(it))
                    }
                }
            }
            "requestPermissionSetupRemoteUnlock" -> {
                val vaultRemoteUnlockHelper = reactContext.currentActivity?.let {
                    VaultRemoteUnlockHelper(
                        it,
                        success,
                        failure
                    )
                }
                vaultRemoteUnlockHelper?.requestPermissionsAndSetupRemoteUnlock()
            }
            "canRequestRuntimeNotificationPermission" -> {
                reactContext.currentActivity?.let {
                    if (success != null) {
                        success(NotificationPermissionUtils.canRequestPermission(it))
                    }
                }
            }
            "isFromQRCodeScan" -> {
                // Unlike the other queries, this one needs no activity.
                success?.invoke(SeamlessLoginUtils.isFromQRCodeScan())
            }
        }
    }
}

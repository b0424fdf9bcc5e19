/*
 * Calls onSuccess(true) only when the network is up, an access token is stored and
 * forceSyncVaultAndStartSyncThread returns true. Otherwise, or on any exception, it calls
 * onFailure with no arguments.
 */
package com.lanretro.mobile.idsafe.wrapper

import com.facebook.react.bridge.Callback
import com.lanretro.idsc.IdscPreference
import com.lanretro.util.IdscUtils

/**
 * Forces a vault sync when the network is available and an access token exists.
 */
internal suspend fun syncVaultCoroutine(wrapper: VaultWrapper, onSuccess: Callback, onFailure: Callback) {
    // Errors in this check count as offline.
    val isNetworkAvailable = try {
        IdscUtils.isNetworkAvailable(wrapper.reactContext)
                && IdscPreference.getAccessToken() != null
    } catch (e: Exception) {
        false
    }

    try {
        if (isNetworkAvailable && wrapper.vaultManager.forceSyncVaultAndStartSyncThread()) {
            onSuccess(true)
        } else {
            onFailure()
        }
    } catch (e: Exception) {
        onFailure()
    }
}

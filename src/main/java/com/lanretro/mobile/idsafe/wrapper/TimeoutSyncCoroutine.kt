package com.lanretro.mobile.idsafe.wrapper

import com.facebook.react.bridge.Callback
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Syncs the vault, calling onFailure if the sync does not finish within timeoutValue seconds.
 */
internal suspend fun timeoutSyncCoroutine(timeoutValue: Int, wrapper: VaultWrapper, onSuccess: Callback, onFailure: Callback) {
    // Seconds are converted to milliseconds, so 30 gives a 30000 ms limit; a timeout yields null
    // and triggers onFailure.
    withTimeoutOrNull(timeoutValue * 1000L) {
        syncVaultCoroutine(wrapper, onSuccess, onFailure)
    } ?: onFailure()
}

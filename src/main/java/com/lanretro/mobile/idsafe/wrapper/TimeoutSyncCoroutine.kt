package com.lanretro.mobile.idsafe.wrapper

import com.facebook.react.bridge.Callback
import kotlinx.coroutines.withTimeoutOrNull
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Syncs the vault, calling onFailure if the sync does not finish within timeoutValue seconds.
 */
internal suspend fun timeoutSyncCoroutine(timeoutValue: Int, wrapper: VaultWrapper, onSuccess: Callback, onFailure: Callback) {
    // Seconds are converted to milliseconds, so 30 gives a 30000 ms limit; a timeout yields null
    // and triggers onFailure unless a reply has already been sent.
    val replied = AtomicBoolean(false)
    withTimeoutOrNull(timeoutValue * 1000L) {
        syncVaultCoroutine(
            wrapper,
            Callback { args -> if (replied.compareAndSet(false, true)) onSuccess.invoke(*args) },
            Callback { args -> if (replied.compareAndSet(false, true)) onFailure.invoke(*args) }
        )
    } ?: run { if (replied.compareAndSet(false, true)) onFailure() }
}

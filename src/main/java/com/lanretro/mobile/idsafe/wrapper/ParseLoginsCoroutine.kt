/*
 * Parses logins concurrently on the Default dispatcher, with one async task per login, and waits
 * for all of them inside coroutineScope. It then pushes the non-null maps into vaultItems in input
 * order.
 */
package com.lanretro.mobile.idsafe.wrapper

import com.facebook.react.bridge.WritableArray
import com.lanretro.vault.data.VaultDataObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * Converts the logins in parallel and pushes every successfully parsed one into vaultItems.
 */
internal suspend fun parseLoginsCoroutine(logins: List<VaultDataObject.Login>, wrapper: VaultWrapper, vaultItems: WritableArray) {
    val result = coroutineScope {
        logins.map {
            val deferred = async(Dispatchers.Default) {
                parseLoginCoroutine(wrapper, it)
            }
            deferred
        }.awaitAll()
    }

    // Logins that failed to parse are dropped here.
    result.filterNotNull().forEach {
        vaultItems.pushMap(it)
    }
}

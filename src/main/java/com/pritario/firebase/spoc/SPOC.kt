/*
 * Holds the SDK configuration, which is mutable with empty defaults, and the numeric channel ids
 * used in SPOC registrations.
 */
package com.pritario.firebase.spoc

import kotlin.collections.emptyList

object SPOC {
    class Config(
        var spocURL: String = "",
        var traceIdPrefix: String = "",
        var initialChannels: List<Int> = emptyList()
    )

    const val CHANNEL_DATASTORE_UPDATE = 2
    const val CHANNEL_VAULT_MOBILE_UNLOCK = 0x24 // 36
}

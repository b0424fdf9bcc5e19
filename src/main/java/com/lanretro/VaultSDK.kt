/*
 * Each call to init gives SpocManager a new SPOCListener for channel 2, and nothing here removes
 * it.
 */
package com.lanretro

import com.lanretro.spoc.SPOCListener
import com.pritario.firebase.spoc.SpocManager

/**
 * Joins the vault to push: SPOCListener hears the vault's channel (2, where OnlineVaultClient
 * registers the user id) and syncs the open vault on a bump.
 */
object VaultSDK {
    fun init() {
        SpocManager.addSPOCListener(2, SPOCListener())
    }
}

package com.lanretro

import com.lanretro.spoc.SpocClient
import com.lanretro.vault.VaultClientFactory
import com.pritario.firebase.spoc.SpocManager
import kotlinx.coroutines.launch

/**
 * Joins the vault to push: a message on the vault's SPOC channel (the one OnlineVaultClient
 * registers the user id on) makes the online vault client sync the vault down.
 */
object VaultSDK {
    private const val VAULT_CHANNEL = 2

    fun init() {
        SpocManager.addSPOCListener(VAULT_CHANNEL, object : SpocManager.SPOCListener {
            override fun onMessageReceived(entityID: String, revision: String?, channel: Int, payload: String?) {
                // LOCAL_VAULT hands back the online client already made, without making one.
                val client = VaultClientFactory.getVaultClient(null, null, VaultClientFactory.VaultClientType.LOCAL_VAULT)
                if (client is SpocClient.SpocCallback) {
                    SpocManager.getIoDispatcherScope().launch { client.onMessagePending(entityID, channel, 0) }
                }
            }

            override fun onFCMTokenRefreshed(token: String) {}
        })
    }
}

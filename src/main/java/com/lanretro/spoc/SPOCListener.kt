/*
 * Filters incoming SPOC messages and triggers a vault sync for valid ones. Only channel 2 messages
 * with a non-empty entity ID pass, and their Base64 protobuf payload is decoded so that messages
 * whose origin matches this device's request ID are skipped. Any remaining message forces a sync
 * when the vault is open and the entity ID equals the stored user ID. Otherwise the entity is
 * unregistered from channel 2.
 */
package com.lanretro.spoc

import android.util.Base64
import android.util.Log
import com.pritario.firebase.spoc.SpocManager
import com.lanretro.idsc.IdscPreference
import com.lanretro.oxygen.datastore.v2.messages.DataStoreV2
import com.lanretro.util.IdscUtils
import com.lanretro.vault.VaultManager
import io.sentry.android.core.SentryLogcatAdapter

class SPOCListener : SpocManager.SPOCListener {

    override fun onMessageReceived(
        entityID: String,
        revision: String?,
        channel: Int,
        payload: String?
    ) {
        // Any other channel, or an empty entityID, returns without doing anything.
        when (channel) {
            2 -> {
                if (entityID.isEmpty()) {
                    return
                }
            }
            else -> {
                return
            }
        }

        try {
            //Ignore self bumps
            val spocPayload =
                DataStoreV2.DataStoreSpocPayloadV2.parseFrom(Base64.decode(payload, Base64.NO_WRAP))
            // Both sides are lowercased, so the self-origin match ignores case.
            val origin = spocPayload.origin?.lowercase()
            val myUniqueID = IdscUtils.generateRequestID().lowercase()

            if (origin == myUniqueID) {
                Log.d("SPOCListener", "Ignoring self-originated message")
                return
            }
        } catch (e: Exception) {
            SentryLogcatAdapter.e("SPOCListener", "Error parsing DataStoreSpocPayloadV2", e)
            return
        }

        // The user ID is converted to a string to compare it with entityID.
        if (VaultManager.getInstance().isVaultOpen() && IdscPreference.getUserId().toString() == entityID) {
            Log.d("SPOCListener", "sync vault")
            try {
                VaultManager.getInstance().forceSync()
            } catch (e: Exception) {
                SentryLogcatAdapter.e("SPOCListener", "Error syncing vault", e)
            }
        } else {
            Log.d("SPOCListener", "onMessageReceived: Invalid Bump Notification")
            // Unregisters this entity on the same channel accepted above.
            SpocManager.unregisterFromSpocAsync(
                2,
                entityID
            )
        }
    }

    override fun onFCMTokenRefreshed(token: String) {

    }
}

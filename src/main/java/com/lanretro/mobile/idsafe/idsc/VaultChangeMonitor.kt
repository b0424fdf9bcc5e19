/*
 * Collects vault changes and hands them to registered listeners in one batch on the main thread.
 * Each notify call cancels the pending dispatch, stores the list under its type and reposts the
 * dispatch 200 ms later, so a burst of calls fires once after the last.
 */
package com.lanretro.mobile.idsafe.idsc

import android.os.Handler
import android.os.Looper
import com.lanretro.helper.VaultData
import com.lanretro.helper.VaultsLoader

object VaultChangeMonitor {

    interface VaultChangedListener {
        fun onVaultItemChanged(vaultItem: List<VaultData>?, vaultItemType : VaultsLoader.VaultDataType?)
    }

    private val listeners = ArrayList<VaultChangedListener>()
    private val pendingItems = HashMap<VaultsLoader.VaultDataType?, List<VaultData>?>()

    private val handler = Handler(Looper.getMainLooper())

    val notifyRunnable = Runnable {
        // Notify all listeners with the collected items
        dispatchPendingChanges()
    }

    private fun dispatchPendingChanges() {
        for (type in pendingItems.entries) {
            for (listener in listeners) {
                if (type.key != null)
                    listener.onVaultItemChanged(type.value, type.key)
                // Each listener gets this call once per pending entry, after the typed call; an
                // entry with a null type yields only this call.
                listener.onVaultItemChanged(null, null)
            }
        }
        pendingItems.clear()
    }

    fun notifyVaultChangeObservers(vaultItem: List<VaultData>?, vaultItemType : VaultsLoader.VaultDataType?) {
        handler.removeCallbacks(notifyRunnable)
        // Each type has one slot, so two calls for the same type within 200 ms keep only the later
        // list.
        pendingItems[vaultItemType] = vaultItem
        handler.postDelayed(notifyRunnable, 200)
    }

    fun registerVaultChangeObserver(vaultChangedListener: VaultChangedListener) {
        listeners.add(vaultChangedListener)
    }
}

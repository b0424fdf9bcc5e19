/*
 * Broadcasts vault sync status changes to registered listeners. sendEvent launches one GlobalScope
 * coroutine per listener on the main dispatcher, so callbacks run later on the main thread rather
 * than inside sendEvent. The listener list is a plain shared ArrayList held by this singleton.
 */
package com.lanretro.vault

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object VaultSyncWatcher {
    private val listeners = ArrayList<Listener>()

    interface Listener {
        fun onSyncEvent(event: VaultStatusEnum, info: VaultSyncError?)
    }

    enum class VaultStatusEnum {
        STARTED_ONLINE_SYNC,
        STARTED_DOWN_SYNC,
        COMPLETED_DOWN_SYNC,
        STARTED_UP_SYNC,
        COMPLETED_UP_SYNC,
        FAILED_UP_SYNC,
        WAITING_FOR_RETRY_UP_SYNC,
    }

    /**
     * ArrayList allows duplicates, so a listener added twice gets each event twice;
     * removeSyncListener removes only one occurrence.
     */
    fun addSyncListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeSyncListener(listener: Listener) {
        listeners.remove(listener)
    }

    /**
     * Each listener is captured when its coroutine is launched, so one removed right after this
     * call can still receive the event already queued.
     */
    fun sendEvent(event: VaultStatusEnum, info: VaultSyncError?) {
        for (listener in listeners) {
            GlobalScope.launch(Dispatchers.Main) {
                listener.onSyncEvent(
                    event,
                    info
                )
            }
        }
    }
}

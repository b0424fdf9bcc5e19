/*
 * Callbacks reporting whether a vault unlock succeeded, was cancelled or failed.
 */
package com.lanretro.mobile.idsafe.vaultunlock

interface VaultUnlockListener {
    fun unlockSuccess()
    fun unlockCancelled()
    fun unlockFailed(exception: Exception?)
}

/*
 * Acts as a predicate that is true only for the same listener instance, never for a merely equal
 * one.
 */
package com.lanretro.mobile.idsafe.wrapper

// Matches a VaultUnlockListener by identity.
internal class VaultUnlockListenerMatcher(
    val vaultUnlockListener: VaultWrapper.VaultUnlockListener
) : (VaultWrapper.VaultUnlockListener) -> Boolean {
    override fun invoke(listener: VaultWrapper.VaultUnlockListener) = listener === vaultUnlockListener
}

/*
 * Receives the outcome of a vault unlock; success always arrives with null error.
 */
package com.lanretro.mobile.idsafe.vaultsdk;

public interface VaultUnlockListener {
    void onVaultUnlock(boolean unlockState, Exception error);
}

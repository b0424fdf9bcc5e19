/*
 * Receives the outcome of a forced vault sync; error is null on success.
 */
package com.lanretro.mobile.idsafe.vaultsdk;

public interface VaultSyncListener {
    void onVaultSyncUpdate(boolean status, Exception error);
}

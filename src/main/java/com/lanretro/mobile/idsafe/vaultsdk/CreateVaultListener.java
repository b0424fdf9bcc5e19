/*
 * Callback reporting whether a vault was created, plus any exception raised.
 */
package com.lanretro.mobile.idsafe.vaultsdk;

public interface CreateVaultListener {

    public void onCreateVaultResult(Boolean isVaultCreated, Exception exception);

}

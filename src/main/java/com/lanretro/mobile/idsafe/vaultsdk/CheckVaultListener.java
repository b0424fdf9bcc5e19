/*
 * Callback reporting the outcome of a vault check, with a response code and any exception.
 */
package com.lanretro.mobile.idsafe.vaultsdk;

public interface CheckVaultListener {

    public void onCheckVaultResult(boolean isSuccess, String responseCode, Exception exception);

}

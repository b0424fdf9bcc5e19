package com.lanretro.mobile.idsafe.vaultsdk;

/**
 * Result callbacks for vault operations. Each method does nothing by default;
 * implementations override the ones they need.
 */
public abstract class VaultOperationsResults {

    /**
     * @param isSuccess flag set to yes if vault check is successful.
     * @param responseCode response code of the check
     * @param exception exception
     */
    protected void updateCheckVaultResult(Boolean isSuccess, String responseCode, Exception exception) {

    }

    /**
     * @param isSuccess flag set to yes if vault creation is successful.
     * @param exception exception
     */
    protected void updateCreateVaultResult(Boolean isSuccess,Exception exception) {

    }

    /**
     * @param isSuccess flag set to yes if vault unlock using password is successful.
     * @param exception exception
     */
    protected void updateUnlockVaultUsingPasswordResults(Boolean isSuccess, Exception exception) {

    }

    /**
     * @param isSuccess flag set to yes if vault unlock using keystore is successful.
     * @param exception exception
     */
    protected void unlockVaultUsingPINOrKeystoreResults(Boolean isSuccess, Exception exception) {

    }
}

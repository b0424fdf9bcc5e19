/*
 * Contract for starting seamless vault creation and receiving the results of its check, create and
 * unlock steps.
 */
package com.lanretro.mobile.idsafe.seamlessvaultcreation;

public interface ISeamlessVaultCreation {
    void startSeamlessVaultCreation();
    void updateCheckVaultResult(Boolean result, Exception e);
    void updateCreateVaultResult(boolean isSuc, Exception e);
    void updateUnlockVaultResult(boolean isSuc, Exception e);
}

/*
 * Single-method callback that receives a boolean status and an Exception.
 */
package com.lanretro.mobile.idsafe.ui;

public interface ValidateVaultPasswordResult {
    void updateResult(boolean status, Exception ex);
}

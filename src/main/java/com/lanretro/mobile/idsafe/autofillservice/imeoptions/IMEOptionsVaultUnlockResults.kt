package com.lanretro.mobile.idsafe.autofillservice.imeoptions

/**
 * call back for ime options vault unlock
 */
interface IMEOptionsVaultUnlockResults {

    /**
     * Called, when user submit corrent password on vault unlock
     */
    fun vaultUnlockSuccess()
}

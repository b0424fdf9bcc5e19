/*
 * Holds the four byte arrays a recovery kit carries, each paired with a braced label constant, and
 * reports whether all four are set.
 */
package com.lanretro.vault.data

import java.io.Serializable

class VaultRecoveryData : Serializable {

    companion object {
        private const val serialVersionUID = -116921945919295882L

        const val RECOVERY_RANDOM_KEY = "{B70D49F7-409E-4EC5-83D0-BA53209EAE86}"
        const val VAULT_DERIVED_KEY = "{A639CAA0-7B9D-428E-A4F6-1C7C823CC1B3}"
        const val VAULT_CHALLENGE_DERIVED_KEY = "{5AE43CF8-2B01-4BEB-95BE-B5798EFAB9D5}"
        const val PDKSalt = "{E2DDC45B-1125-498d-9D8A-A16EF91E6BA2}"
        // recovery kit path
        const val RECOVERY_KIT_PATH = "/SPS/User/33/IDSC-RK"
    }

    var recoveryRandomKey: ByteArray? = null

    var vaultDerivedKey: ByteArray? = null

    var vaultChallengeDerivedKey: ByteArray? = null

    var pdkSalt: ByteArray? = null

    /**
     * False for a freshly built instance, because all four fields start as null.
     */
    fun isValid() =
        !(recoveryRandomKey == null || vaultChallengeDerivedKey == null ||
                vaultDerivedKey == null || pdkSalt == null)
}

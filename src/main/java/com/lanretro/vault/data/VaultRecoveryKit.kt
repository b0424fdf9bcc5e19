/*
 * Builds and reads back the recovery kit stored at node 33 under RECOVERY_KIT_PATH. The
 * companion's newInstance copies the salts, IV, profile version and update time from a recovery
 * Vault. It then decrypts that vault's encryption key with the recovery password and uses that key
 * to encrypt the supplied challenge-derived and derived keys into the nested VaultRecoveryData.
 * The two decrypt methods undo those encryptions with the same path, labels and padding flag, so
 * reading them back expects that same key.
 */
package com.lanretro.vault.data

import com.lanretro.idsc.data.type.SecureBinary
import com.lanretro.idsc.data.type.SecureString
import com.lanretro.vault.exception.InvalidVaultPasswordException
import java.io.UnsupportedEncodingException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException

/**
 * Class to represent Vault recovery kit object
 */
class VaultRecoveryKit : IdscObject() {

    var challengeSalt: ByteArray? = null

    var challengeIV: ByteArray? = null

    var profileVersion: Int = 0

    /**
     * Defaults to a JSON description naming pbkdf2 key generation with sha256.
     */
    var nodeAlgorithm: String = ALGORITHM_VALUE

    var sourceType: String = RecoverySource.MOBILE.type

    var sourceIdentifier: String = ""

    var data = VaultRecoveryData()

    /**
     * Every instance starts at node 33, the same number that appears in RECOVERY_KIT_PATH.
     */
    init {
        node = 33
    }

    @Throws(
        UnsupportedEncodingException::class, InvalidAlgorithmParameterException::class, InvalidKeyException::class,
        NoSuchAlgorithmException::class, NoSuchProviderException::class, BadPaddingException::class,
        IllegalBlockSizeException::class, NoSuchPaddingException::class
    )
    /**
     * Reverses the challenge-derived key encryption done in newInstance, with the same path, label
     * and padding flag, so the key passed here should be the vault encryption key used there.
     */
    fun decryptVaultChallengeDerivedKey(encryptionKey: SecureBinary): SecureBinary {
        return super.decryptBinaryWithPadding(
            encryptionKey, null, data.vaultChallengeDerivedKey,
            VaultSerializationType.Memory, VaultRecoveryData.RECOVERY_KIT_PATH,
            VaultRecoveryData.VAULT_CHALLENGE_DERIVED_KEY,
            true
        )
    }

    @Throws(
        UnsupportedEncodingException::class, InvalidAlgorithmParameterException::class, InvalidKeyException::class,
        NoSuchAlgorithmException::class, NoSuchProviderException::class, BadPaddingException::class,
        IllegalBlockSizeException::class, NoSuchPaddingException::class
    )
    /**
     * Counterpart for the derived key, differing from the method above only in the field it reads
     * and the VAULT_DERIVED_KEY label.
     */
    fun decryptVaultDerivedKey(encryptionKey: SecureBinary): SecureBinary {
        return super.decryptBinaryWithPadding(
            encryptionKey, null, data.vaultDerivedKey,
            VaultSerializationType.Memory, VaultRecoveryData.RECOVERY_KIT_PATH,
            VaultRecoveryData.VAULT_DERIVED_KEY,
            true
        )
    }

    /**
     * Exposes lastUpdate as a Long; for kits built by newInstance it equals the source vault's
     * lastUpdate.
     */
    fun getLastUpdatedField(): Long = lastUpdate.toLong()

    /**
     * The companion itself extends IdscObject so that newInstance can call its
     * encryptBinaryWithPadding; the node assignment at the start of newInstance sets the
     * companion's own node, not the kit's.
     */
    companion object : IdscObject() {
        private const val serialVersionUID = 3422576608438896116L

        const val ALGORITHM = "{791EB356-C2C2-4668-8A71-7F2F01F3CF6D}"
        const val ALGORITHM_VALUE = "{\"keyGeneration\":{\"algorithm\":\"pbkdf2\",\"md\":\"sha256\"}}"
        const val SOURCE_TYPE = "2"
        const val SOURCE_IDENTIFIER = "3"

        /**
         * Factory method to create Vault recovery kit object
         */
        @JvmStatic
        @Throws(
            InvalidVaultPasswordException::class, UnsupportedEncodingException::class,
            InvalidAlgorithmParameterException::class, InvalidKeyException::class, NoSuchAlgorithmException::class,
            NoSuchProviderException::class, BadPaddingException::class, IllegalBlockSizeException::class,
            NoSuchPaddingException::class
        )
        fun newInstance(
            recoveryVault: Vault,
            recoveryPassword: SecureString,
            vaultChallengeDerivedKey: SecureBinary,
            vaultDerivedKey: SecureBinary,
            sourceIdentifier: String
        ): VaultRecoveryKit {
            // recovery data to be stored under "IDSC-RK"
            node = 33
            // Inside apply, node resolves to the new kit, so the value passed to
            // decryptEncryptionKey below is 33.
            val vaultRecoveryKit = VaultRecoveryKit().apply {
                node = 33
                challengeSalt = recoveryVault.challengeSalt
                challengeIV = recoveryVault.challengeIV
                profileVersion = recoveryVault.profileVersion.toInt()
                this.sourceIdentifier = sourceIdentifier
                lastUpdate = recoveryVault.lastUpdate
                // recovery data
                data.recoveryRandomKey = recoveryVault.encryptionKey.clone()
                data.pdkSalt = recoveryVault.pdkSalt
                // Unwraps the vault's encryption key with the recovery password; the result
                // encrypts both supplied keys below.
                val vaultEncryptionKey = recoveryVault.decryptEncryptionKey(recoveryPassword, node)
                // Uses the same path, label and flag as decryptVaultChallengeDerivedKey, so the
                // two must change together.
                data.vaultChallengeDerivedKey = Companion.encryptBinaryWithPadding(
                    vaultEncryptionKey, null, vaultChallengeDerivedKey,
                    VaultSerializationType.Memory, VaultRecoveryData.RECOVERY_KIT_PATH,
                    VaultRecoveryData.VAULT_CHALLENGE_DERIVED_KEY, true
                )
                data.vaultDerivedKey = Companion.encryptBinaryWithPadding(
                    vaultEncryptionKey, null, vaultDerivedKey,
                    VaultSerializationType.Memory, VaultRecoveryData.RECOVERY_KIT_PATH,
                    VaultRecoveryData.VAULT_DERIVED_KEY, true
                )
            }
            return vaultRecoveryKit
        }
    }
}

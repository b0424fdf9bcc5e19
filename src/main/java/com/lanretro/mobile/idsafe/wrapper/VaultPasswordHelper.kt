package com.lanretro.mobile.idsafe.wrapper

import com.facebook.react.bridge.ReactContext
import com.lanretro.idsc.IdscClientFactory
import com.lanretro.idsc.IdscPreference
import com.lanretro.idsc.data.type.SecureString
import com.lanretro.idsc.exception.AuthExpireException
import com.lanretro.idsc.exception.RatingThresholdException
import com.lanretro.mobile.idsafe.ping.PingImplement
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager
import com.lanretro.vault.VaultManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Helper class to handle Vault changeVaultPassword and createVault operation
 */
class VaultPasswordHelper(private val reactContext: ReactContext) {

    /**
     * Changes the Vault password and sets its hint. This function interacts with the
     * IdscClientFactory to obtain necessary keys and then calls VaultManager to reset the password.
     *
     * Failures of the reset (auth expiry, rating threshold or any other exception) are reported
     * through PingImplement and result in `false`.
     *
     * @param securePassword The new password to be set for the vault. It is encapsulated in a SecureString for security.
     * @param hint A hint that can be used to recover the password in case it is forgotten.
     * @return A Boolean indicating whether the password change was successful (`true`) or not (`false`).
     */
    suspend fun changeVaultPassword(securePassword: SecureString, hint: String): Boolean {
        // The key lookups and the vault calls run on the IO dispatcher, so a caller may use this
        // from the main thread.
        return withContext(Dispatchers.IO) {
            val currentActivity = reactContext.currentActivity

            // Without a key nothing else can be derived, so the call ends with false before any
            // other key is requested.
            val key = IdscClientFactory.getIdscClient(currentActivity).getKey() ?: return@withContext false

            val obfuscationKey = IdscClientFactory.getIdscClient(currentActivity).getObfuscationKey(key)?.access()
            val challengeDerivedKey = IdscClientFactory.getIdscClient(currentActivity).getChallengeDerivedKey()?.access()

            // A null from either lookup ends the call with false before VaultManager is touched,
            // so a reset is never tried with partial keys.
            if (obfuscationKey == null || challengeDerivedKey == null) {
                return@withContext false
            }

            // Every failure of the reset is caught here and turned into false, so the caller never
            // sees the exception; a more specific catch must stay above the general Exception
            // catch, or it is never reached.
            return@withContext try {
                val changed = VaultManager.getInstance().resetVaultPassword(securePassword, hint, SecureString(key.access()), SecureString(obfuscationKey), challengeDerivedKey)

                // The seamless onboarding flag is cleared only after a successful reset; when the
                // reset returns false, the stored status stays as it was.
                if (changed) {
                    val newGuid = IdscPreference.getNaGuid()
                    // The preference key is the fixed prefix followed by the current NA GUID, so
                    // each account keeps its own flag.
                    val isSeamlessKey = "is_seamless_onboarded_user_prefix$newGuid"
                    ConfigurationManager.getInstance().setSeamlessOnBoardedStatus(false, isSeamlessKey)
                }

                changed
            } catch (e: AuthExpireException) {
                PingImplement.getInstance().vaultPwdResetErrorAuthExpireException(currentActivity)
                false
            } catch (e: RatingThresholdException) {
                PingImplement.getInstance().vaultPwdResetErrorRatingThresholdException(currentActivity)
                false
            } catch (e: Exception) {
                PingImplement.getInstance().vaultPwdResetErrorByAnyException(currentActivity)
                false
            }
        }
    }

    /**
     * Creates a new Vault with the specified password and a hint to recover it. Returns the result
     * of the operation, which indicates if the vault was successfully created, along with any potential error.
     *
     * @param securePassword The password for the new vault, held in a SecureString.
     * @param hint A string providing a hint to potentially recover the password.
     * @return Returns a pair where the first element indicates whether the vault was created successfully
     *         and the second element is the error if any occurred.
     */
    suspend fun createVault(securePassword: SecureString, hint: String): Pair<Boolean, Exception?> {
        return withContext(Dispatchers.IO) {
            return@withContext try {
                val response = VaultManager.getInstance().createVault(securePassword, hint)
                // A null result counts as failure, as does false.
                val result = response.result == true

                if (result) {
                    ConfigurationManager.getInstance().setNewAccount(true, IdscPreference.getNaGuid())
                }
                // The error slot carries the exception that VaultManager caught into the Result;
                // it is null on success and on a plain false result.
                Pair(result, response.exception)
            } catch (error: Exception) {
                Pair(false, error)
            }
        }
    }
}

/*
 * Runs follow-up work after a vault unlock: remote-unlock device registration, a setup ping for a
 * new vault, resetting failure counters, usage counter and configuration updates, and a background
 * cleanup of invalid tags. initiatePostUnlockActivities runs these in a fixed order. The
 * registration result arrives later through a callback, and the tag cleanup runs on an IO
 * coroutine that is not awaited. storeEncryptedVaultPasswordHash is a separate background step.
 */
package com.lanretro.mobile.idsafe.util

import android.annotation.TargetApi
import android.content.Context
import android.util.Log
import com.lanretro.helper.VaultsLoader
import com.lanretro.idsc.IdscPreference
import com.lanretro.idsc.data.type.SecureString
import com.lanretro.mobile.idsafe.idsc.VaultChangeMonitor
import com.lanretro.mobile.idsafe.ping.PingImplement
import com.lanretro.mobile.idsafe.ping.TelemetryManager
import com.lanretro.mobile.idsafe.ping.sendMobileUnlockRegistrationFailed
import com.lanretro.mobile.idsafe.ping.sendMobileUnlockRegistrationSuccess
import com.lanretro.mobile.idsafe.ui.seamlesssignin.SeamlessLoginUtils
import com.lanretro.mobile.idsafe.vaultunlock.RemoteUnlockVaultClient
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager
import com.lanretro.remotevaultunlock.vaultunlock.RemoteUnlockFeature
import com.lanretro.util.IdscUtils
import com.lanretro.vault.VaultManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object PostVaultUnlockUtils {

    /**
     * hasCacheVaultBeforeUnlock false means no vault was cached before this unlock, which triggers
     * the setup ping.
     */
    fun initiatePostUnlockActivities(context: Context, hasCacheVaultBeforeUnlock: Boolean) {
        registerDeviceForRemoteUnlock(context)
        sumUpSetupVaultIfNew(context, hasCacheVaultBeforeUnlock)
        resetFailCounts()
        runUpgradeSteps(context)
        cleanUpInvalidTags()
    }

    /**
     * Writes the hash only when no encoded password is stored yet, so an existing value is kept.
     * Any exception is logged and dropped.
     */
    @TargetApi(26)
    fun storeEncryptedVaultPasswordHash(password: SecureString) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                if (VaultManager.getInstance().getEncodedVaultPassword() == null) {
                    VaultManager.getInstance().setEncryptedVaultPasswordHash(password)
                }
            } catch (e: Exception) {
                Log.d("PostVaultUnlockUtils", "UnlockVaultTask.onPostExecute - Exception when trying to encode vault password")
            }
        }
    }

    private fun registerDeviceForRemoteUnlock(context: Context) {
        val remoteUnlockVaultClient = RemoteUnlockVaultClient(context)
        // Success telemetry is sent only for FEATURE_CONFIGURED; other statuses are silent. On
        // failure, a null message is sent as the text "null".
        remoteUnlockVaultClient.registerDevice(null, object:RemoteUnlockVaultClient.DeviceRegisterCallback {
            override fun success(status: RemoteUnlockFeature.RemoteUnlockFeatureStatus?) {
                if (status == RemoteUnlockFeature.RemoteUnlockFeatureStatus.FEATURE_CONFIGURED) {
                    TelemetryManager.sendMobileUnlockRegistrationSuccess("Unlock")
                }
            }

            override fun failure(message: String?) {
                TelemetryManager.sendMobileUnlockRegistrationFailed("Unlock", message.toString())
            }
        })
    }

    private fun sumUpSetupVaultIfNew(context: Context, hasCacheVaultBeforeUnlock: Boolean) {
        if (!hasCacheVaultBeforeUnlock) {
            PingImplement.getInstance().sumUpSetupVault(context)
        }
    }

    /**
     * Zeroing both fail counts and the lock time clears any lockout built up before this
     * successful unlock.
     */
    private fun resetFailCounts() {
        IdscPreference.setPasswordFailCount(0)
        IdscPreference.setPinFailCount(0)
        IdscPreference.setVaultPasswordLockTime(0L)
    }

    private fun runUpgradeSteps(context: Context) {
        ConfigurationManager.getInstance().setLocalPinUsedForUpgradeUser(true)
        updateUnlockCounters()
        incrementAppUnlockCounts()
        ConfigurationManager.getInstance().setFirstAuthenticated(false, IdscPreference.getNaGuid())
        SeamlessLoginUtils.storeCCTAccountToVault(context)
        ConfigurationManager.getInstance().setHistoryVersionCode(IdscPreference.getNaGuid())
    }

    /**
     * Skipped while the first tutorial screen is still flagged for this account. Otherwise the
     * global count and the per-account count each go up by one, so a global count of 4 becomes 5.
     */
    private fun incrementAppUnlockCounts() {
        var countApp = ConfigurationManager.getInstance().appUnlockCount
        if (!ConfigurationManager.getInstance().isFirstTutorialScreen(IdscPreference.getNaGuid(), "BaseCategoryViewFrag")) {
            countApp++
            ConfigurationManager.getInstance().appUnlockCount = countApp
            var countPref = ConfigurationManager.getInstance().getAppUnlockCountBasedOnNA(IdscUtils.getPrefKeyUsingNaAccount())
            ConfigurationManager.getInstance().setAppUnlockCountBasedOnNA(++countPref, IdscUtils.getPrefKeyUsingNaAccount())
        }
    }

    /**
     * On Oreo and above, only autofill-service unlocks are counted, and only when the autofill
     * intent is available. Below Oreo, app opens are counted until the accessibility tour has been
     * shown.
     */
    private fun updateUnlockCounters() {
        if (Utils.isOreoAndAbove()) {
            if (ConfigurationManager.getInstance().isAutoFillIntentAvailable()) {
                val countAutoFill = ConfigurationManager.getInstance().appUnlockCountAutoFillService
                ConfigurationManager.getInstance().setAppUnlockCountAutoFillService(countAutoFill + 1)
            }
        } else if (!ConfigurationManager.getInstance().tourPageShownAccessibility) {
            val countAccessibility = ConfigurationManager.getInstance().openAppCountAfterInstallAccessibility
            ConfigurationManager.getInstance().setOpenAppCountAfterInstallAccessibility(countAccessibility + 1)
        }
    }

    /**
     * Observers are notified with the TAGS type only after the removal finishes on the IO
     * dispatcher.
     */
    private fun cleanUpInvalidTags() {
        CoroutineScope(Dispatchers.IO).launch {
            VaultManager.getInstance().removeInvalidTags()
            VaultChangeMonitor.notifyVaultChangeObservers(null, VaultsLoader.VaultDataType.TAGS)
        }
    }
}

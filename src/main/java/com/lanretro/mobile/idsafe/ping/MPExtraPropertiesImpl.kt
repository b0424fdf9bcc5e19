/*
 * Collects user-state properties for analytics events: sign-in, vault lock state, partner,
 * biometric, notification, autofill, accessibility and PIN settings, and app language. Values are
 * read fresh on each call and returned in a new map. Some keys appear only under conditions, so
 * consumers cannot rely on a fixed key set.
 */
package com.lanretro.mobile.idsafe.ping

import android.content.Context
import com.pritario.telemetry.mixpanel.PingExtraProperties
import com.evtevo.autofill.accessibility.utils.AccessibilityHelper
import com.lanretro.biometric.utils.BiometricUtils
import com.lanretro.idsc.IdscPreference
import com.lanretro.mobile.idsafe.cloudconnect.SSOAccountInfo
import com.lanretro.mobile.idsafe.ui.AppsAccessibilityService
import com.lanretro.mobile.idsafe.util.NotificationPermissionUtils
import com.lanretro.mobile.idsafe.util.Utils
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager
import com.lanretro.sso.partner.PartnerInfoManager
import com.lanretro.util.ResetPasswordKeyUtils
import com.lanretro.vault.VaultManager
import java.util.Locale

class MPExtraPropertiesImpl : PingExtraProperties {
    override fun getExtraProperties(context: Context): MutableMap<String, Any> {

        val hashMap = HashMap<String, Any>()
        val naGuid = IdscPreference.getNaGuid()
        val oid = IdscPreference.getUserId()
        val canUnlockUsingBiometric = canUnlockUsingBiometric(context)
        val isNotificationsEnabled = NotificationPermissionUtils.hasNotificationPermission(context)

        // -1 means no user id is stored, so OID is left out instead of being sent as -1.
        if (oid != -1L) {
            hashMap["OID"] = oid
        }
        hashMap["Unlocked"] = VaultManager.getInstance().isVaultOpen()
        hashMap["Signed In"] = SSOAccountInfo.isSSOLoggedIn()
        hashMap["Partner"] = PartnerInfoManager.partnerInfo?.toString() ?: "Avast"
        hashMap["Biometrics Enabled"] = canUnlockUsingBiometric
        hashMap["Notifications Enabled"] = isNotificationsEnabled
        // AutoFill Enabled is reported only on Oreo and later; on older versions the key is absent
        // rather than false.
        if (Utils.isOreoAndAbove()) {
            hashMap["AutoFill Enabled"] = Utils.isAutofillServiceEnabledWithFallback(context)
        }
        // Item counts are merged only while the vault is open, and any of their keys that match a
        // key set above overwrite it.
        if (VaultManager.getInstance().isVaultOpen()) {
            VaultItemCount.itemCount?.let {
                hashMap.putAll(it)
            }
        }
        hashMap["Accessibility Enabled"] = isAccessibilityServiceEnabled(context)
        hashMap["Pin Unlock Enabled"] = ConfigurationManager.getInstance().isPinInstalled(naGuid)
        val language = Locale.getDefault().toLanguageTag()
        hashMap["App Language"] = language
        // The method is always reported as Fingerprint whenever biometric unlock is possible.
        if (canUnlockUsingBiometric) {
            hashMap["Biometric Method"] =  "Fingerprint"
        }
        return hashMap
    }

    private fun isAccessibilityServiceEnabled(context: Context): Boolean {
        val accessibilityHelper = AccessibilityHelper()
        return accessibilityHelper.isAccessibilitySettingsOn(
            context,
            AppsAccessibilityService::class.java.canonicalName
        )
    }

    /**
     * Returns true only when the reset vault keys exist in the keystore, secure hardware is
     * present, and BiometricUtils reports that authentication is possible; the first failed check
     * returns false without running the rest.
     */
    fun canUnlockUsingBiometric(context: Context): Boolean {
        if (!ResetPasswordKeyUtils.doesVaultKeysExistOnKeystore(
                ResetPasswordKeyUtils.getResetVaultPreferenceName(),
                ResetPasswordKeyUtils.getResetVaultAliasName()
            )
        ) return false

        return if (Utils.isSecureHardwarePresent()) {
            // 255 is the BIOMETRIC_WEAK authenticator mask
            BiometricUtils.canAuthenticate(
                context,
                255
            )
        } else {
            false
        }
    }
}

/*
 * Connects a shared autofill service base class to this app and turns its autofill events into the
 * app's own telemetry. The service supplies the auth activity, the vault bridge and the keyboard
 * icon as config. It reports vault state from SSO login and vault lock status, and it only starts
 * when the device is supported and the user is not blocked. While running, a listener registered
 * with the shared ping manager receives event properties, and the service maps each known event
 * name to ping or telemetry calls. The listener is added in onCreate only when the service is
 * enabled, and it is removed in onDestroy.
 */
package com.lanretro.mobile.idsafe.autofillservice

import com.evtevo.autofill.autofillservice.PwmAutofillService
import com.evtevo.autofill.model.AutofillConfig
import com.evtevo.autofill.model.VaultStatus
import com.evtevo.autofill.ping.AutofillPingUtils
import com.evtevo.autofill.ping.PingManager
import com.lanretro.mobile.idsafe.R
import com.lanretro.mobile.idsafe.autofillservice.authentication.AutofillVaultInterfaceImpl
import com.lanretro.mobile.idsafe.cloudconnect.SSOAccountInfo
import com.lanretro.mobile.idsafe.ping.PingAutofillExt
import com.lanretro.mobile.idsafe.ping.PingImplement
import com.lanretro.mobile.idsafe.ping.TelemetryManager
import com.lanretro.mobile.idsafe.util.APPVerifier
import com.lanretro.mobile.idsafe.util.Utils
import com.lanretro.vault.VaultManager

class AppsAutofillService: PwmAutofillService() {
    private val vaultInterface2 = AutofillVaultInterfaceImpl()
    /**
     * Held in a field so the same instance passed to addAutofillPingListener can later be passed
     * to removeAutofillPingListener. Inside the lambda, this is the service itself.
     */
    private val pingListener = PingManager.AutofillPingListener { props, isDomain ->
        onAutofillPingEvent(this, props, isDomain)
    }

    /**
     * Builds a new config on each call, but every config shares the single vaultInterface2
     * instance.
     */
    override fun getAutofillConfig(): AutofillConfig {
        val config = AutofillConfig()
        config.authActivity = VaultAuthActivity::class.java
        config.vaultInterface = vaultInterface2
        config.imeIconID = R.drawable.ic_icon_password_manager
        return config
    }

    /**
     * Checks SSO login before vault lock state, which gives three outcomes, and records a ping for
     * the matching state before returning it. For example, a logged-in user with a closed vault
     * gives VAULT_AUTH_NOT_OK.
     */
    override fun isAuthenticated(): VaultStatus {
        return if (SSOAccountInfo.isSSOLoggedIn()) {
            if (VaultManager.getInstance().isVaultOpen()) {
                PingImplement.getInstance().vaultInUnlockedStateAAFS(this, false)
                VaultStatus.VAULT_AUTH_OK
            } else {
                PingImplement.getInstance().vaultInLockedStateAAFS(this, false)
                VaultStatus.VAULT_AUTH_NOT_OK
            }
        } else {
            PingImplement.getInstance().naInLockedStateAAFS(this, false)
            VaultStatus.NA_NOT_OK
        }
    }

    // The service is only enabled on supported devices for users that are not blocked
    override fun isServiceEnabled(): Boolean {
        val shouldBlockUser = Utils.shouldBlockUser(this)
        return APPVerifier.isDeviceSupported(this) && !shouldBlockUser
    }

    override fun onCreate() {
        // Returns before super.onCreate, so a disabled service neither initialises the base class
        // nor registers for pings.
        if (!isServiceEnabled()) {
            return
        }
        super.onCreate()
        PingManager.getInstance().addAutofillPingListener(pingListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        PingManager.getInstance().removeAutofillPingListener(pingListener)
    }

    /**
     * Routes on the autofill_event property, and a missing or unrecognised event does nothing. For
     * fill events, isDomain chooses between browser and app pings, and only browser pings pass
     * browser_package.
     */
    private fun onAutofillPingEvent(service: AppsAutofillService, props: Map<String?, Any?>, isDomain: Boolean) {
        if (props["autofill_event"] == null) return
        val event = props["autofill_event"] as String?

        when (event) {
            "tpa_auto_fill_login_success_using_drop_down" -> {
                if (isDomain) {
                    PingAutofillExt.autofillServiceBrowserFillSuccess(props["browser_package"] as String?)
                } else {
                    PingAutofillExt.autofillServiceAppFillSuccess()
                }
            }
            "tpa_auto_fill_login_success_using_ime" -> {
                // A keyboard fill counts a general keyboard success and also either the
                // browser-specific or the app-specific success.
                PingAutofillExt.imeFillSuccess()
                if (isDomain) {
                    PingAutofillExt.imeBrowserFillSuccess(props["browser_package"] as String?)
                } else {
                    PingAutofillExt.imeAppFillSuccess()
                }
            }
            "tpa_auto_save_request" -> {
                PingImplement.getInstance().incrementByOne(service, "aafs_auto_save_request")
            }
            "auto_save_success" -> {
                PingImplement.getInstance().autoSaveSuccess(service)
            }
            "tpa_auto_save_failure_auto_fill_service_kit" -> {
                PingImplement.getInstance().incrementByOne(service, "aafs_auto_save_failure_from_kit")
            }
            "auto_save_failure" -> {
                PingImplement.getInstance().autoSaveFailureFromNative(service)
            }
            "user_tapped_search_login_from_keyboard" -> {
                PingAutofillExt.imeTappedSearch()
            }
            "user_tapped_add_login_from_keyboard" -> {
                PingAutofillExt.imeTappedAddLogin()
            }
            "Item Fill Displayed" -> {
                // Forward every property except the event name itself
                val newProp = props.filter { entry ->
                    entry.key != "autofill_event"
                }
                // Each of these events is sent twice: first with all the remaining props, then
                // with sensitive props removed and the extra false argument.
                TelemetryManager.sendAutofillPings("Item Fill Displayed", newProp as Map<String, String>)
                TelemetryManager.sendAutofillPings("Item Fill Displayed", AutofillPingUtils.removeSensitiveProps(newProp as Map<String, String>), false)
            }
            "Autofill Save Used" -> {
                // Forward every property except the event name itself
                val newProp = props.filter { entry ->
                    entry.key != "autofill_event"
                }
                TelemetryManager.sendAutofillPings("Autofill Save Used", newProp as Map<String, String>)
                TelemetryManager.sendAutofillPings("Autofill Save Used", AutofillPingUtils.removeSensitiveProps(newProp as Map<String, String>), false)
            }
        }

    }
}

package com.lanretro.mobile.idsafe

import android.content.Context
import android.content.Intent
import android.os.Build
import com.pritario.telemetry.Telemetry
import com.lanretro.idsc.IdscPreference
import com.lanretro.mobile.idsafe.cloudconnect.SSOAccountInfo
import com.lanretro.mobile.idsafe.ping.PingImplement
import com.lanretro.mobile.idsafe.ping.TelemetryManager
import com.lanretro.mobile.idsafe.ui.EntryActivity
import com.lanretro.mobile.idsafe.util.DataHolder
import com.lanretro.mobile.idsafe.vaultunlock.RemoteUnlockVaultClient
import com.lanretro.mobile.idsafe.wrapper.VaultRecoveryHelper
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager
import com.lanretro.mobile.safebrowser.db.BrowserQuery
import com.lanretro.mobile.safebrowser.history.History
import com.lanretro.mobile.safebrowser.ui.BaseTabManager
import com.lanretro.mobile.safebrowser.welcome.WelcomeUtil
import com.lanretro.vault.VaultManager
import java.lang.ref.WeakReference

/**
 * AppVaultBridge can used to control operations exposed by the Vault
 **/
object AppVaultBridge {
    private var contextRef = WeakReference<Context?>(null)

    /**
     * Initializes the AppVaultBridge, the context reference will be used to reset UI.
     * @param context
     */
    fun init(context: Context) {
        // Held weakly so this singleton does not keep an Activity alive; every use must tolerate a
        // cleared reference.
        contextRef = WeakReference(context)
    }

    /**
     * Removes all the opened tabs and start the EntryActivity with about:welcome as default.
     */
    private fun resetToWelcomeScreen() {
        if (contextRef.get() == null) return
        //Reset Open tabs
        val tabPrefs =
            contextRef.get()!!.getSharedPreferences("OpenTabs", Context.MODE_PRIVATE)
        val editor = tabPrefs.edit()
        editor.clear()
        editor.apply()
        if (BaseTabManager.getInstance() != null) BaseTabManager.getInstance().removeAllTab()
        val intent = Intent(contextRef.get(), EntryActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("cmd_id", 1)
        intent.putExtra("key_url", "about:welcome")
        intent.putExtra("OverrideVaultStatus", true)
        contextRef.get()!!.startActivity(intent)
    }

    /**
     * Logs out of the Vault and resets the app state.
     *
     * @param type     type of UI operation that caused logout
     * @param cause    reason to perform UI operation that caused logout
     * @param errorDetails detailed error info
     */
    fun logout(type: String?, cause: String?, errorDetails: String?) {
        if (contextRef.get() == null) return
        // Read before logout runs, since the later steps may clear the SSO state this telemetry
        // decision depends on.
        val hasSSOAccountLoggedIn: Boolean = SSOAccountInfo.isSSOLoggedIn()

        // Save the info and tell idsc the user log out
        if (IdscPreference.getNaGuid().isNotEmpty()) {
            // The GUID is read and saved before the vault logout, so auto-fill can still find the
            // previous account afterwards.
            DataHolder.getInstance()
                .save("na_guid_for_auto_fill_cct", IdscPreference.getNaGuid())
        }
        VaultManager.getInstance().logout(type, cause, errorDetails)

        // Reset the PIN lock and randomized keypad settings
        ConfigurationManager.getInstance()
            .setPin(2, IdscPreference.getNaGuid())
        ConfigurationManager.getInstance()
            .setRandomizeKeypadEnable(false, IdscPreference.getNaGuid())
        //delete all the local history
        History.deleteAllHistory()
        // Cleanup the WebView cookies
        WelcomeUtil.getInstance().removeAllCookies()
        // Wipes saved tabs and restarts the entry screen on about:welcome; NEW_TASK is needed
        // because the context may not be an Activity.
        resetToWelcomeScreen()
        // Clear the Cognito credentials
        val unlockVaultClient = RemoteUnlockVaultClient(contextRef.get())
        unlockVaultClient.clearCognitoCredentials()
        //Clear the vault recovery flags
        VaultRecoveryHelper.resetRecoveryFlagsOnLogout(contextRef.get()!!)
        // Send the sign-out telemetry
        if (hasSSOAccountLoggedIn) {
            TelemetryManager.sendSignOutTelemetry(type, cause, errorDetails)
        }
        Telemetry.remove("Connected Devices", Build.MODEL)
        // Clears the telemetry identity last, after the sign-out event has been sent under the old
        // identity.
        Telemetry.identify("")
    }

    fun manualLogout(type: String?, cause: String?, errorDetails: String?) {
        logout(type, cause, errorDetails)
        // Unlike automatic logout, a manual one also clears browser data and drops the GUID saved
        // for auto-fill.
        BrowserQuery.getInstance().cleanup()
        DataHolder.getInstance().save("na_guid_for_auto_fill_cct", null)
    }

    /**
     * Close the opened Vault.
     */
    fun closeVault() {
        val vaultManager = VaultManager.getInstance()
        vaultManager?.closeVault()
        // Counted even when no vault manager exists, since the ping call is not guarded by the
        // null check.
        PingImplement.getInstance().sumUpNumberOfTimesUserLockedVault(contextRef.get())
    }
}

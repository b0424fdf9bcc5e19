/*
 * Closes the vault after the configured auto-logout time by posting a delayed Runnable to the
 * AsyncHandler background thread; every call to startVaultLogoutTimer restarts the countdown.
 */
package com.lanretro.mobile.idsafe.util;

import com.lanretro.idsc.IdscPreference;
import com.lanretro.mobile.idsafe.AppVaultBridge;
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager;

public class AutoLogoutManager {
    /**
     * The same instance is used for posting and for removing, so removeCallbacks can match it.
     */
    private Runnable logoutRunnable = AutoLogoutManager::logoutVault;

    private static AutoLogoutManager instance;

    private AutoLogoutManager(){}

    private static void logoutVault(){
        AppVaultBridge.INSTANCE.closeVault();
    }

    public static synchronized AutoLogoutManager getInstance(){
        if(instance == null){
           instance = new AutoLogoutManager();
        }

        return instance;
    }

    public void startVaultLogoutTimer(){
        // Cancels any pending logout first so only one countdown is active.
        stopVaultLogoutTimer();

        int timeoutValue = ConfigurationManager.getInstance().getAutoLogoutTime(IdscPreference.getNaGuid());
        // A value of -1 disables auto logout, and no timer is set.
        if (timeoutValue == -1) {
            return;
        }
        // A value of 0 falls back to 5 seconds.
        timeoutValue = timeoutValue == 0 ? 5 : timeoutValue;
        // The value is in seconds; for example 30 becomes a 30000 ms delay.
        AsyncHandler.postWithDelay(logoutRunnable, timeoutValue * 1000);
    }

    public void stopVaultLogoutTimer(){
        AsyncHandler.removeCallBack(logoutRunnable);
    }
}

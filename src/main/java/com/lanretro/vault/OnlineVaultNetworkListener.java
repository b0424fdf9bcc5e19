/*
 * Reacts to connectivity changes for one OnlineVaultClient. When the network is up, the listener
 * fetches the account access token first. On success it runs the vault task with retry, starts the
 * sync thread, registers spoc and refreshes the vault. A token failure takes the same path as
 * going offline: it unregisters spoc and then handles vault sync.
 */
package com.lanretro.vault;

import android.util.Log;

import com.lanretro.idsc.IdscPreference;
import com.lanretro.idsc.exception.AccountNotExistException;
import com.lanretro.idsc.exception.AuthExpireException;
import com.lanretro.idsc.exception.NAGUIDMismatchException;
import com.lanretro.idsc.exception.PINInCorrectAttemptsExceededException;
import com.lanretro.idsc.exception.PINInCorrectException;
import com.lanretro.idsc.exception.RatingThresholdException;
import com.lanretro.idsc.exception.ServerSideException;
import com.lanretro.idsc.exception.UnableToRetrieveAccessTokenException;
import com.lanretro.mobile.idsc.shared.network.NetworkChangeReceiver;
import com.lanretro.util.IdscUtils;
import com.lanretro.vault.exception.InvalidVaultPasswordException;
import com.lanretro.vault.exception.VaultException;
import com.lanretro.vault.exception.VaultNotFoundException;

import java.io.IOException;

class OnlineVaultNetworkListener implements NetworkChangeReceiver.NetworkChangeListener {
    /**
     * The client whose context is checked for connectivity and on which every callback acts; it is
     * set once in the constructor.
     */
    final OnlineVaultClient client;

    OnlineVaultNetworkListener(OnlineVaultClient onlineVaultClient) {
        this.client = onlineVaultClient;
    }

    @Override  // com.lanretro.mobile.idsc.shared.network.NetworkChangeReceiver$NetworkChangeListener
    public void onNetworkChange() {
        if (IdscUtils.isNetworkAvailable(this.client.mContext)) {
            Log.v(OnlineVaultClient.getTag(), "On network connected.");
            IdscPreference.getAccountAccessToken(new IdscPreference.AccessTokenCallBack() {
                @Override  // com.lanretro.idsc.IdscPreference$AccessTokenCallBack
                public void onFailure(Exception exc) {
                    Log.v(OnlineVaultClient.getTag(), "On network disconnected.");
                    OnlineVaultClient.unregisterSpocFor(OnlineVaultNetworkListener.this.client);
                    OnlineVaultClient.handleVaultSyncFor(OnlineVaultNetworkListener.this.client);
                }

                @Override  // com.lanretro.idsc.IdscPreference$AccessTokenCallBack
                public void onSuccess(String str) {
                    // Exceptions from the retried task are printed and swallowed, so the sync
                    // thread, spoc registration and refresh below still run.
                    try {
                        OnlineVaultClient.runVaultTaskWithRetryFor(OnlineVaultNetworkListener.this.client, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    OnlineVaultNetworkListener.this.client.startSyncThread();
                    OnlineVaultClient.registerSpocFor(OnlineVaultNetworkListener.this.client);
                    OnlineVaultClient.handleVaultRefreshFor(OnlineVaultNetworkListener.this.client);
                }
            });
            // Returning here keeps the disconnect steps below from running while connected; the
            // outcome arrives later through the callback.
            return;
        }
        Log.v(OnlineVaultClient.getTag(), "On network disconnected.");
        OnlineVaultClient.unregisterSpocFor(this.client);
        OnlineVaultClient.handleVaultSyncFor(this.client);
    }
}

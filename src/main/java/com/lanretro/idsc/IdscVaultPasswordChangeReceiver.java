/*
 * Reacts to the one password change action by calling onVaultPasswordChange with the receiving
 * context, so a subclass can start work or UI from it.
 */
package com.lanretro.idsc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Told when the vault password was changed on another device.
 */
public abstract class IdscVaultPasswordChangeReceiver extends BroadcastReceiver {

	private static final String TAG = "IdscVaultPasswordChangeReceiver";

	@Override
	public void onReceive(Context context, Intent data) {
		if ("com.lanretro.idsafe.vault.passwordchange.message".equals(data.getAction())) {
			Log.v(TAG, "vault password change message received");
			// Any other action reaching this receiver is dropped without a callback.
			this.onVaultPasswordChange(context);
		}
	}

	public abstract void onVaultPasswordChange(Context context);
}

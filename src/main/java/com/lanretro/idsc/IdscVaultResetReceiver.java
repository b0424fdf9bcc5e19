/*
 * Maps the single vault reset action to a call of onVaultReset with no arguments, and ignores
 * every other action it is registered for.
 */
package com.lanretro.idsc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Told when the vault was not found on the server (it was reset elsewhere).
 */
public abstract class IdscVaultResetReceiver extends BroadcastReceiver {

	private static final String TAG = "IdscVaultResetReceiver";

	@Override
	public void onReceive(Context context, Intent data) {
		if ("com.lanretro.idsafe.vault.reset.message".equals(data.getAction())) {
			Log.v(TAG, "vault reset message received");
			this.onVaultReset();
		}
	}

	public abstract void onVaultReset();
}

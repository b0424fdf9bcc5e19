/*
 * Unpacks the remote unlock request action into onRemoteUnlock and ignores any other action.
 */
package com.lanretro.idsc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Told when a remote unlock request arrived: the notification payload (JSON) and whether it came
 * while the app was in front (an in-app alert).
 */
public abstract class NPWRemoteUnlockReceiver extends BroadcastReceiver {

	private static final String TAG = "NPWRemoteUnlockReceiver";

	@Override
	public void onReceive(Context context, Intent data) {
		if ("com.lanretro.idsafe.vault.remote.unlock.request".equals(data.getAction())) {
			Log.v(TAG, "remote unlock request received");
			// An absent payload extra arrives as null, and an absent inappAlert extra counts as
			// false.
			this.onRemoteUnlock(data.getStringExtra("payload"), data.getBooleanExtra("inappAlert", false));
		}
	}

	public abstract void onRemoteUnlock(String payload, boolean inAppAlert);
}

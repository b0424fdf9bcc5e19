/*
 * Turns a broadcast with the action com.lanretro.idsafe.authexpire.message into a call to the
 * subclass's onAuthExpired, passing the idsc_error_message extra, which is null when absent; other
 * actions are ignored.
 */
package com.lanretro.idsc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public abstract class IdscAuthExpiredReceiver extends BroadcastReceiver {

	private static final String TAG = "IdscAuthExpiredReceiver";

	@Override
	public void onReceive(Context context, Intent data) {
		if (data.getAction().equals("com.lanretro.idsafe.authexpire.message")) {
			Log.v(TAG, "auth expired message received");
			String errMessage = data
					.getStringExtra("idsc_error_message");
			this.onAuthExpired(errMessage);
		}
	}

	public abstract void onAuthExpired(String errorMessage);
}

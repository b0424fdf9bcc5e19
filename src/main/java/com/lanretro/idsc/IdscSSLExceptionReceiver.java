/*
 * Turns two broadcast actions into one callback: the certificate action calls onSSLException with
 * true and the general SSL action with false, and any other action is ignored.
 */
package com.lanretro.idsc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Told when a secure connection failed: a certificate error (most often a wrong device clock) or
 * another SSL failure.
 */
public abstract class IdscSSLExceptionReceiver extends BroadcastReceiver {

	private static final String TAG = "IdscSSLExceptionReceiver";

	@Override
	public void onReceive(Context context, Intent data) {
		String action = data.getAction();
		// Comparing from the constant keeps an intent without an action from throwing.
		if ("com.lanretro.idsafe.sslcertificate.message".equals(action)) {
			Log.v(TAG, "ssl certificate message received");
			this.onSSLException(true);
		} else if ("com.lanretro.idsafe.sslexception.message".equals(action)) {
			Log.v(TAG, "ssl exception message received");
			this.onSSLException(false);
		}
	}

	/**
	 * A subclass tells the two cases apart only by this flag.
	 */
	public abstract void onSSLException(boolean isTimeError);
}

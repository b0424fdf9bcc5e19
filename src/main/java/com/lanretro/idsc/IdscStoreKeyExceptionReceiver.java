/*
 * Filters for the single key store action and hands its two string extras to onStoreKeyException,
 * ignoring any other action.
 */
package com.lanretro.idsc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Told when storing, fetching or decrypting the vault keys in the key store failed; the action is
 * the "vault_message" extra (which step failed) and the message the "idsc_data" extra.
 */
public abstract class IdscStoreKeyExceptionReceiver extends BroadcastReceiver {

	private static final String TAG = "IdscStoreKeyExceptionReceiver";

	@Override
	public void onReceive(Context context, Intent data) {
		if ("com.lanretro.idsafe.vault.KeyStore.message".equals(data.getAction())) {
			Log.v(TAG, "key store message received");
			String action = data.getStringExtra("vault_message");
			// A missing vault_message extra becomes an empty string, but the exception message is
			// passed as read, so it can be null.
			this.onStoreKeyException(action == null ? "" : action, data.getStringExtra("idsc_data"));
		}
	}

	public abstract void onStoreKeyException(String action, String exceptionMessage);
}

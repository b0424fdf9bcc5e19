/*
 * Dispatches broadcasts with the action com.lanretro.idsafe.message to subclass callbacks, chosen
 * by the integer vault_message extra. Codes 2, 3 and 5 all report onError with no item list; codes
 * without a case are ignored.
 */
package com.lanretro.idsc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

public abstract class IdscMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent data) {
		if (data.getAction().equals("com.lanretro.idsafe.message")) {
			int vaultMsg = data.getIntExtra("vault_message", -1);

			// A missing vault_message extra yields the default -1, so nothing is dispatched.
			if (-1 == vaultMsg)
				return;
			
			Log.v("IdscMessageReceiver",
					String.format("Vault change received: type(%s) message(%s)",
							"vault_message", vaultMsg));
			
			switch (vaultMsg) {
				case 0:
				case 8:
					// IS_FORCE_REFRESH_CACHE defaults to false when the extra is absent.
					onDataChange(vaultMsg, data.getBooleanExtra("IS_FORCE_REFRESH_CACHE", false));
					break;
				case 1:
					// Only code 1 passes the idsc_data list of affected IDs; it is null if the
					// extra is missing.
					ArrayList<String> affectedIDs = data.getStringArrayListExtra("idsc_data");
					onError(vaultMsg, affectedIDs);
					break;
				case 2:
					onError(vaultMsg, null);
					break;
				case 3:
					onError(vaultMsg, null);
					break;
				case 4:
					sendSyncSuccessPing();
					break;
				case 5:
					onError(vaultMsg, null);
					break;
				case 6:
					// For code 6 the same idsc_data key carries a single string, not a list.
					String copiedText = data.getStringExtra("idsc_data");
					saveCopiedTextAsNote(copiedText);
					break;
				case 7:
					sendObfuscationAndValutNull();
					break;
				default:
					break;
			}
		}
	}

	public abstract void onDataChange(int message,boolean forceRefreshCache);

	public abstract void onError(int error, ArrayList<String> affectedItemIds);

	public abstract void sendSyncSuccessPing();

	public abstract void saveCopiedTextAsNote(String copiedtext);

	public abstract void sendObfuscationAndValutNull();
}

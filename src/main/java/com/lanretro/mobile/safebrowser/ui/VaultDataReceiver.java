/*
 * Turns a LOGIN broadcast into a launch of the host activity, passing along the login URL and GUID
 * extras under new keys, with command id 1.
 */
package com.lanretro.mobile.safebrowser.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class VaultDataReceiver extends BroadcastReceiver {
	public static final String EXTRA_STRING_VALUE_LOGIN_URL = "extra_string_vaule_login_url";
	public static final String EXTRA_STRING_VALUE_GUID = "extra_string_value_guid";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("VaultDataReceiver", "**** onReceive broadcast: " + intent.getAction());
		if("com.lanretro.mobile.safebrowser.LOGIN".equals(intent.getAction())) {
			String loginUrl = intent.getStringExtra(EXTRA_STRING_VALUE_LOGIN_URL);
			String loginGuid = intent.getStringExtra(EXTRA_STRING_VALUE_GUID);
			Intent i = new Intent(context, BaseHostActivity.getHostClass());
			// NEW_TASK is needed because the activity is started from a receiver context rather
			// than an activity.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("cmd_id", 1);
			i.putExtra("key_url", loginUrl);
			i.putExtra("login_guid", loginGuid);
			context.startActivity(i);
		}
	}	
}

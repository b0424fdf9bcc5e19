/*
 * Starts ping handling from system broadcasts. After boot, and when this app's own package is
 * replaced, it calls PingImplement.init with the application context; any other action is only
 * logged.
 */
package com.lanretro.mobile.safebrowser.ping;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PingReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        Log.d("PingReceiver", "action = " + action);

        // Alarms do not survive a reboot, so init schedules a fresh one.
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            Log.d("PingReceiver", "BOOT COMPLETED, Ping start...");
            PingImplement.getInstance().init(context.getApplicationContext());
        } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            Log.d("PingReceiver", "PACKAGE REPLACED, upgrade ping...");
            /* get the package name */
            String packageName = intent.getDataString().substring(8);
            // Only a replacement of this app's own package triggers init.
            if (context.getPackageName().equals(packageName)) {
                PingImplement.getInstance().init(context.getApplicationContext());
            }
        }else{
            Log.d("PingReceiver", "network status changed...");
        }
	}

}

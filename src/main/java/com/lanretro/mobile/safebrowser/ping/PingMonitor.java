/*
 * Receives the alarm broadcast scheduled by PingImplement.setAlarm and passes it to
 * executeScheduledTask, which reschedules and sends due pings.
 */
package com.lanretro.mobile.safebrowser.ping;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PingMonitor extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("PingMonitor", "Broadcast onReceive()... ");

        PingImplement.getInstance().executeScheduledTask(context);

	} 

}

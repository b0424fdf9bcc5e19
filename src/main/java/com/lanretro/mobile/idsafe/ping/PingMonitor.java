/*
 * On each broadcast, runs the heartbeat ping check, then the ping scheduled task and alarm, then
 * the telemetry alarm and scheduled task, in that order.
 */
package com.lanretro.mobile.idsafe.ping;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PingMonitor extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
        Log.d("PingMonitor", "Broadcast onReceive()... ");
        com.lanretro.ping.PingImplement.getInstance().checkAndSendHeartbeatPing(context);
        PingImplement.getInstance().executeScheduledTask(context);
		PingImplement.getInstance().setAlarm(context);

		TelemetryManager.INSTANCE.setAlarm(context);
		TelemetryManager.INSTANCE.executeScheduledTask(context);
	}

}

/*
 * Keeps one live connection to a service named by package and class, retrying until the first
 * connection succeeds. The constructor posts a delayed start (message 0) to RetryHandler;
 * startTarget calls startService and posts a bind (message 1); bindTarget binds a fresh
 * BindConnection and, when the target package differs from the caller's, schedules another start,
 * so start/bind rounds repeat with growing delays. Scheduling only happens while state is 0, so
 * the first connection, a disconnect, a failure or destroy2 ends the loop. Each BindConnection
 * forwards system callbacks to onTargetConnected2 and onTargetDisconnected2, which update state
 * and notify the BindCallback.
 */
package com.lanretro.maf.ce;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.lanretro.symlog.SymLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class ServiceBinder {

	/**
	 * Holds its owner weakly so that pending retry messages do not keep the ServiceBinder
	 * reachable; once the owner is collected, messages are dropped.
	 */
	private static class RetryHandler extends Handler {
		private final WeakReference<ServiceBinder> owner;

		RetryHandler(ServiceBinder owner) {
			this.owner = new WeakReference<ServiceBinder>(owner);
		}

		@Override
		public final void handleMessage(Message msg) {
			ServiceBinder owner = this.owner.get();
			if (owner == null) {
				return;
			}

			switch (msg.what) {
				case 0: {
					owner.startTarget();
					break;
				}

				case 1: {
					owner.bindTarget();
					break;
				}
			}
		}
	}

	private BindConnection connection;
	/**
	 * Every binding made by bindTarget is recorded here so destroy2 can unbind all of them,
	 * including ones that never connected.
	 */
	private final ArrayList<BindConnection> connections = new ArrayList<BindConnection>();
	private BindCallback callback;
	private Context context;
	private RetryHandler handler;
	private Intent serviceIntent = new Intent();
	private boolean sameProcess;
	private int state; //0 - not connected, 1 - connected, 2 - disconnected, 3 - failed or destroyed
	private int retryCount;

	ServiceBinder(Context context, String pkgName, String svcName,
			BindCallback callback) {
		this.context = context;
		this.serviceIntent.setClassName(pkgName, svcName);
		this.callback = callback;
		this.state = 0;
		this.sameProcess = context.getPackageName().equals(pkgName);
		this.handler = new RetryHandler(this);
		this.scheduleStart();
	}

	private void scheduleBind() {
		if (this.state == 0) {
			this.handler.sendEmptyMessage(1);
		}
	}

	/**
	 * The counter is only incremented here, so delays grow across calls: calls 1–4 give 50 ms, 5–8
	 * give 100, 9–10 give 250, 11–12 give 500, call 13 gives 1000, and every later call gives
	 * 2500.
	 */
	private int nextRetryDelay() {
		this.retryCount++;

		if (this.retryCount <= 4) {
			return 50;
		}

		if (this.retryCount <= 8) {
			return 100;
		}

		if (this.retryCount <= 10) {
			return 250;
		}

		if (this.retryCount <= 12) {
			return 500;
		}

		if (this.retryCount <= 13) {
			return 1000;
		}

		return 2500;
	}

	private void scheduleStart() {
		if (this.state == 0) {
			this.handler.sendEmptyMessageDelayed(0, this.nextRetryDelay());
		}
	}

	private void bindTarget() {
		BindConnection connection = new BindConnection();
		// Flags 0 means the binding does not create the service itself; startTarget has already
		// asked for it to be started.
		if (!this.context.bindService(this.serviceIntent, connection, 0)) {
			SymLog.e("MAFCEStartBind", "onManage(): bindService failed.");
			this.state = 3;
			this.callback.onBindFailed();
		}
		// The connection is added even when bindService returned false, so destroy2 still passes
		// it to unbindService.
		this.connections.add(connection);

		// A target in the caller's own package gets a single bind; for other packages another
		// start/bind round follows as long as state is still 0.
		if (!this.sameProcess) {
			this.scheduleStart();
		}
	}

	private void startTarget() {
		SymLog.d("MAFCEStartBind", "onManage()");

		try {
			this.context.startService(this.serviceIntent);
			this.scheduleBind();
		} catch (SecurityException e) {
			SymLog.e(
					"MAFCEStartBind",
					"onManage(): start target service failed.", e);
			this.state = 3;
			this.callback.onBindFailed();
		}
	}

	private void onTargetConnected2(BindConnection connection, IBinder binder) {
		SymLog.d("MAFCEStartBind", "onTargetConnected()");
		// A null binder leaves state and callbacks untouched.
		if (binder == null) {
			return;
		}
		this.state = 1;

		if (this.connection == null) {
			SymLog.d("MAFCEStartBind",
					"The first service connection established.");
			// Dropping any pending start stops a further retry round from being queued after the
			// first success.
			if (this.handler.hasMessages(0)) {
				this.handler.removeMessages(0);
			}

			this.connection = connection;
			this.callback.onConnected(binder);

		} else if (this.connection == connection) {
			// The kept connection was re-established after the service restarted.
			this.callback.onConnected(binder);

		} else {
			// A connection is already established; discard the new one.
			SymLog.d(
							"MAFCEStartBind",
							"preivous connection has been established, discard this one.");
			this.context.unbindService(connection);
			connections.remove(connection);
		}
	}

	private void onTargetDisconnected2(BindConnection connection) {
		SymLog.d("MAFCEStartBind", "onTargetDisconnected()");
		// State 2 blocks new start/bind rounds; the kept connection stays, so if the same binding
		// reconnects, onTargetConnected2 reports it again.
		this.state = 2;
		this.callback.onDisconnected();
	}

	void destroy2() {
		SymLog.d("MAFCEStartBind", "destroy()");
		// Every tracked connection is unbound. Setting state 3 stops further retries.
		for (BindConnection c : this.connections) {
			this.context.unbindService(c);
		}
		this.connections.clear();
		this.connection = null;
		this.state = 3;
	}

	/**
	 * A new instance is made for each bind attempt so onTargetConnected2 can tell, by identity,
	 * which binding reported.
	 */
	private class BindConnection implements ServiceConnection {
		@Override
		public final void onServiceConnected(ComponentName name, IBinder binder) {
			SymLog.d("MAFCEStartBind", "onServiceConnected()");
			ServiceBinder.this.onTargetConnected2(this, binder);
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			SymLog.d("MAFCEStartBind", "onServiceDisconnected()");
			ServiceBinder.this.onTargetDisconnected2(this);
		}
	}

}

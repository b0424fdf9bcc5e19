package com.lanretro.maf.ce;

import android.os.IBinder;

/**
 * Interface for {@link com.lanretro.maf.ce.ServiceBinder} to callback if connected with the service
 */
interface BindCallback {
	/**
	 * Called when bound to target service.
	 * @param binder	Binder of the target service
	 */
	void onConnected(IBinder binder);
	
	/**
	 * Called when target service disconnected.
	 */
	void onDisconnected();

	/**
	 * Called when the target service cannot be started or bound.
	 */
	void onBindFailed();
}

/*
 * Base class for threads that report progress by calling updateLastProcessingTime. ThreadMonitor
 * calls isHung to compare the time since the last report with the allowed maximum, and calls
 * stopProcessing on threads that are hung.
 */
package com.lanretro.util.threadmonitor;

import com.lanretro.util.SymLog;

public abstract class MonitoredThread extends Thread {
    /**
     * Volatile because the worker thread writes it while the monitor thread reads it.
     */
    private volatile long lastProcessingTime = 0;

    private long maxProcessingTime;

    /**
     * 
     * @param threadName
     * @param maxProcessingTime
     *            max processing time allowed in millis
     */
    public MonitoredThread(String threadName, long maxProcessingTime) {
	super(threadName);
	this.maxProcessingTime = maxProcessingTime;
    }

    public abstract void stopProcessing();

    public boolean isHung() {
	SymLog.d("MonitoredThread", "Checking if " + this.getName() + " is hung");
	// A value of 0 means no progress has been reported yet or no limit was set, and the thread is
	// treated as not hung.
	if (lastProcessingTime == 0 || maxProcessingTime == 0) {
	    SymLog.d("MonitoredThread", this.getName() + " is not set correct Lastprocessingtime or Maxprocessingtime");
	    return false;
	}

	// With a 5000 ms limit and the last update 6000 ms ago, 6000 > 5000 gives true; an elapsed
	// time of exactly 5000 ms still gives false.
	if ((System.currentTimeMillis() - lastProcessingTime) > maxProcessingTime) {
	    SymLog.d("MonitoredThread", this.getName() + " is hung");
	    return true;
	} else {
	    SymLog.d("MonitoredThread", this.getName() + " is not hung ");
	    return false;
	}

    }

    public void updateLastProcessingTime() {
	this.lastProcessingTime = System.currentTimeMillis();
    }
}

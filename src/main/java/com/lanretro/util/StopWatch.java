package com.lanretro.util;

/**
 * This class measures the time.
 *
 */
public class StopWatch {
	/**
	 * elapsed() is only meaningful after stop(); before that stopTime is 0 and the result is
	 * negative.
	 */
	private long startTime;
	private long stopTime;
	
	/**
	 * A util to measure the time (in milliseconds).
	 */
	public StopWatch() {
		// reset() does not clear stopTime, so a stale stop time from an earlier run stays until
		// stop() is called again.
		reset();
	}
	
	/**
	 * Get elapsed time
	 * 
	 * @return elapsed time in milliseconds
	 */
	public long elapsed() {
		return stopTime - startTime;
	}
	
	/**
	 * Measure from now.
	 */
	public void reset() {
		startTime = System.currentTimeMillis();	
	}
	
	/**
	 * Stop measurement
	 */
	public void stop() {
		stopTime = System.currentTimeMillis();	
	}


}

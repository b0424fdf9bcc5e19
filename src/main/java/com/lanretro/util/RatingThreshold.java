package com.lanretro.util;

/**
 * Fixed-window rate limiter: counts events and starts a new window once more than period ms have
 * passed since the window began.
 */
public class RatingThreshold {
	private long counter;
	private long windowStart;
	
	private long period; // how long (ms) should it reset the counter
	private long threshold; // the maximum allowed events in the period
	
	private void resetWindow() {
		windowStart = System.currentTimeMillis();
		counter = 0;
	}

	public long getPeroid() {
		return period;
	}

	public long getThreshold() {
		return threshold;
	}
	
	/**
	 * Defaults never limit, since the count can never exceed Long.MAX_VALUE in practice.
	 */
	public RatingThreshold()
	{
		resetWindow();
		period = 0;
		threshold = Long.MAX_VALUE;
	}

	/**
	 * Constructor
	 * 
	 * @param period how long (ms) should it reset the counter
	 * @param threshold maximum allowed events in the period
	 */
	public RatingThreshold(long period, long threshold) {
		set(period, threshold);
	}

	/**
	 * rate a event.
	 * 
	 * @return true if it is within the rate.
	 */
	public boolean rate() {
		// The counter is bumped even when over the limit, so a window stays rejected until it
		// expires.
		if (System.currentTimeMillis() - windowStart > period)
			resetWindow();
		
		counter ++;
		return (counter <= threshold);
	}

	/**
	 * reset the threshold
	 * 
	 * @param period how long (ms) should it reset the counter
	 * @param threshold maximum allowed events in the period
	 */
	public void set(long period, long threshold) {
		windowStart = System.currentTimeMillis();
		this.period = period;
		this.threshold = threshold;
		counter = 0;
	}
	
	/**
	 * Leaves the current window and count untouched, so a lower threshold can take effect
	 * immediately.
	 */
	public void setThreshold(long threshold) {
		this.threshold = threshold;
	}
}

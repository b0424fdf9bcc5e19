/*
 * Fixed-window rate limiter: it counts calls and reports whether the count is still within
 * threshold. A new window with count 0 starts once periodMillis have passed since windowStart.
 */
package com.lanretro.mobile.safebrowser.liveupdate;

public class Threshold {

    int                     periodMillis;
    int                     threshold;
    int                     count;
    long                    windowStart;

    Threshold(int millis, int aThreshold) {
        this.periodMillis = millis;
        this.threshold = aThreshold;
        resetWindow();
    }

    /**
     * With threshold 3, calls one to three return true and the fourth returns false. The first
     * call made a full period after windowStart resets the count and returns true again.
     */
    synchronized boolean tryAcquire() {
        if (System.currentTimeMillis() - windowStart >= this.periodMillis) {
            resetWindow();
        }
        ++count;
        return count <= threshold;
    }

    void resetWindow() {
        this.count = 0;
        windowStart = System.currentTimeMillis();
    }

    synchronized void setPeriodMillis(int millis) {
        this.periodMillis = millis;
    }

    synchronized void setThreshold(int aThreshold) {
        this.threshold = aThreshold;
    }
}

/*
 * Guards one job run with a running flag and the object monitor. waitForRun claims the flag and
 * returns true when it is free. Otherwise it waits once for setStopped or cancelWait and returns
 * false, so callers must check again. waitForJobFinish returns true only if nothing is running,
 * else it waits once. An interrupt is logged and ends the wait like a wakeup.
 */
package com.lanretro.util;

import io.sentry.android.core.SentryLogcatAdapter;

public class JobRunningSignal {
    private volatile boolean running = false;

    public synchronized void cancelWait() {
        try {
            // Wakes all waiters without changing the flag, so their wait calls return false.
            notifyAll();
        } catch (IllegalMonitorStateException e) {
            SentryLogcatAdapter.e("JobRunningSignal", "notifySignal"+e.toString());
        }
    }

    public synchronized void setStopped() {
        running = false;
        try {
            notifyAll();
        } catch (IllegalMonitorStateException e) {
            SentryLogcatAdapter.e("JobRunningSignal", "setStopped"+e.toString());
        }
    }

    public synchronized boolean waitForJobFinish() {
        if (!running) {
            return true;
        } else {
            try {
                wait();
            } catch (InterruptedException e) {
                SentryLogcatAdapter.e("JobRunningSignal", "wait.InterruptedException"+e.toString());
            }
        }
        return false;
    }

    public synchronized boolean waitForRun() {
        if (!running) {
            running = true;
            return true;
        } else {
            try {
                wait();
            } catch (InterruptedException e) {
                SentryLogcatAdapter.e("JobRunningSignal", "wait.InterruptedException"+e.toString());
            }
        }
        return false;
    }
}

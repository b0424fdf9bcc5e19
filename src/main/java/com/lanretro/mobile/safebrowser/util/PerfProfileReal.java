/*
 * Measures wall-clock time between startProfile and endProfile for each name, keeping start times
 * in a map and logging the result. A name can be timed again after it ends, and starting it while
 * it runs restarts its clock.
 */
package com.lanretro.mobile.safebrowser.util;

import android.util.Log;

import io.sentry.android.core.SentryLogcatAdapter;

import java.util.HashMap;
import java.util.Map;

public class PerfProfileReal extends PerfProfiler {
    Map<String, Long> startTimes;

    protected PerfProfileReal() {
        startTimes = new HashMap<>();
    }

    @Override
    public void endProfile(String name) {
        // Ending a name that was never started, or has already ended, only logs an error.
        if (!startTimes.containsKey(name)) {
            SentryLogcatAdapter.e("PerformanceProfile", "Profiling for " + name + " has not yet been started");
            return;
        }
        long endTime = System.currentTimeMillis();
        long startTime = startTimes.get(name);
        // Example: started at 1000 and ended at 1250 gives 250 ms.
        long elapsed = endTime - startTime;
        Log.i("PerformanceProfile", "End " + name + " profiling, Elapsed Time = " + elapsed
                + ", Start From = " + startTime + ", Current = " + endTime);
        // Removed so the same name can be profiled again from a fresh start.
        startTimes.remove(name);
    }

    @Override
    public void startProfile(String name) {
        long startTime = System.currentTimeMillis();

        // A second start before end logs a warning with the time since the first start, then
        // replaces that start time.
        if (startTimes.containsKey(name)) {
            long prevStartTime = startTimes.get(name);
            long elapsed = startTime - prevStartTime;
            SentryLogcatAdapter.w("PerformanceProfile",
                    "Profile for " + name + "has already started, then start again! Elapsed Time = "
                            + elapsed + " , Start From = " + prevStartTime + " , Current = "
                            + startTime);
            startTimes.remove(name);
        }

        startTimes.put(name, startTime);
        Log.i("PerformanceProfile", "Start " + name + " profiling, Current = " + startTime);
    }
}

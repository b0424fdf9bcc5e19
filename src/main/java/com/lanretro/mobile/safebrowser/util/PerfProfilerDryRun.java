/*
 * No-op profiler chosen when the dry-run resource flag is set; both calls do nothing.
 */
package com.lanretro.mobile.safebrowser.util;

public class PerfProfilerDryRun extends PerfProfiler {

    protected PerfProfilerDryRun() {
    }

    @Override
    public void startProfile(String profileName) {

    }

    @Override
    public void endProfile(String profileName) {

    }
}

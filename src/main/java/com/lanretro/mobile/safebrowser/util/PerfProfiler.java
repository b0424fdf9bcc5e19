/*
 * Base type for the profilers, holding shared tag names and a lazily built singleton. getProfiler
 * returns a no-op PerfProfilerDryRun when the ga_dryrun boolean resource is true and a
 * PerfProfileReal otherwise. Later calls return that same object. setContext must run before the
 * first getProfiler call, because the choice reads resources through sCtx.
 */
package com.lanretro.mobile.safebrowser.util;

import android.content.Context;

import com.lanretro.mobile.browser.R;

public abstract class PerfProfiler {

    /**
     * Tag names for the timed operations, used as profile names.
     */
    public static final String PERF_TAG_PIN_CREATE = "PinSetUp";
    public static final String PERF_TAG_WRS_DEMAND = "WrsRatingOnDemand";
    public static final String PERF_TAG_WRS_BG = "WrsRatingBg";
    public static final String PERF_TAG_WAX_ANALYSIS = "WaxAnalysis";
    public static final String PERF_TAG_WAX_FILL = "WaxAutoFill";
    public static final String PERF_TAG_VAULT_CHECK = "VaultCheck";
    public static final String PERF_TAG_VAULT_CREATE = "VaultCreate";
    public static final String PERF_TAG_SSO_EMAIL = "SSOEmail";
    public static final String PERF_TAG_SSO_LLT = "SSOLLT";
    public static final String PERF_TAG_SSO_ST = "SSOSt";
    public static final String PERF_TAG_SSO_SIGNUP = "SSOSignup";

    public static final String PERF_TAG_SSO_RESET = "SSOReset";

    protected static Context sCtx;
    private static PerfProfiler sProfiler;

    public static PerfProfiler getProfiler() {
        if (sProfiler != null) {
            return sProfiler;
        }
        if (sCtx.getResources().getBoolean(R.bool.ga_dryrun)) {
            sProfiler = new PerfProfilerDryRun();
        } else {
            sProfiler = new PerfProfileReal();
        }
        return sProfiler;
    }

    public static void setContext(Context ctx) {
        // Keeps the application context rather than the one passed in, so the static field does
        // not hold an activity.
        sCtx = ctx.getApplicationContext();
    }

    public abstract void startProfile(String profileName);

    public abstract void endProfile(String profileName);
}

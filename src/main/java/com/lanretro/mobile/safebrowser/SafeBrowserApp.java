/*
 * Application class that, on process start, stores the application context statically, registers
 * crash dumps, starts a lowest-priority worker HandlerThread, initializes shared managers,
 * increments a stored launch counter and schedules a one-time init task. The task runs on the
 * worker thread 60 seconds later. Under initLock it checks EULA acceptance; if the EULA is not
 * accepted it clears initScheduled so a later postInitRunable call can schedule it again, and
 * otherwise it starts ping and daily-active-user reporting. initScheduled, guarded by initLock,
 * keeps postInitRunable from posting the task twice.
 */
package com.lanretro.mobile.safebrowser;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.lanretro.mobile.idsc.shared.config.ConfigurationManager;
import com.lanretro.mobile.idsc.shared.config.UrlMap;
import com.lanretro.mobile.idsc.shared.util.CrashDump;
import com.lanretro.mobile.idsc.shared.util.Utils;
import com.lanretro.mobile.safebrowser.db.BrowserQuery;
import com.lanretro.mobile.safebrowser.license.LicenseManager;
import com.lanretro.mobile.safebrowser.ping.PingImplement;
import com.lanretro.mobile.safebrowser.util.DefaultBookmarks;
import com.lanretro.mobile.safebrowser.util.PerfProfiler;
import com.lanretro.mobile.safebrowser.util.pages.BaseHTMLBuilder;

import io.sentry.android.core.performance.AppStartMetrics;

public class SafeBrowserApp extends Application {
    public static final String TAG = "SafeBrowserApp";
    public static final boolean SHOW_FEEDBACK = true;
    public static boolean sFeedbackShowed = false;

    private static Context appContext;
    /**
     * Monitor shared by initRunnable and postInitRunable, and exposed within the package through
     * getInitLock.
     */
    private static final Object initLock = new Object() {
    };
    /**
     * True from scheduling until the task finds the EULA unaccepted; it stays true after a
     * successful run, so the task is not posted again.
     */
    private static boolean initScheduled = false;
    public static boolean sIsShowEulaOrLoginDlg = false;
    private static HandlerThread workerThread;
    private static Runnable initRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (initLock) {
                if (!LicenseManager.isEulaAccepted()) {
                    initScheduled = false;
                    Log.d(TAG, "eula is not accepted!");
                    return;
                }
            }
            Log.i(TAG, "init runnable started!");

            // Runs outside the lock, on the worker thread, using the context stored in onCreate.
            PingImplement.getInstance().init(appContext);
            PingImplement.getInstance().initDailyActiveUser(appContext);
        }
    };

    private final int startDelay = 250;

    /**
     * Returns the context that was passed in on application creation.
     *
     * @return returns application context, can be null.
     */
    static Context getAppContext() {
        return appContext;
    }

    static Object getInitLock() {
        return initLock;
    }

    static void setInitScheduled(boolean scheduled) {
        initScheduled = scheduled;
    }

    private void incrementAppLaunchCount() {
        int appLaunchCount = ConfigurationManager.getInstance().getAppLaunchCount();
        // A negative stored count is treated as 0, so -1 becomes 1 after the increment.
        if (appLaunchCount < 0) {
            appLaunchCount = 0;
        }
        appLaunchCount++;
        ConfigurationManager.getInstance().setAppLaunchCount(appLaunchCount);
        Log.d(TAG, "app launch count: " + appLaunchCount);
    }

    /**
     * workerThread must have been started by onCreate first; each call creates a new Handler on
     * its Looper.
     */
    private static void postDelayedOnWorker(Runnable r, long delay) {
        Handler h = new Handler(workerThread.getLooper());
        h.postDelayed(r, delay);
    }

    public static void postInitRunable() {
        synchronized (initLock) {
            Log.d(TAG, "start init runnable!");
            if (!initScheduled) {
                initScheduled = true;
                // 60000 ms, so the task runs one minute after scheduling.
                postDelayedOnWorker(initRunnable, 60000);
            } else {
                Log.d(TAG, "init runnable already started!");
            }
        }
    }

    @Override
    public void onCreate() {
        // Sentry's AppStartMetrics calls bracket the startup work of this method for app-start
        // timing.
        AppStartMetrics.onApplicationCreate(this);
        super.onCreate();
        // Set first so that getAppContext and initRunnable have a context to use.
        appContext = getApplicationContext();
        CrashDump crashDump = new CrashDump();
        crashDump.register(appContext, "crashdump", "oops");
        // Started before postInitRunable below, which needs this thread's Looper.
        workerThread = new HandlerThread("NSB Worker Thread", android.os.Process.THREAD_PRIORITY_LOWEST);
        workerThread.start();
        LicenseManager.init(this);
        ConfigurationManager.init(this);
        BrowserQuery.init(this);
        PerfProfiler.setContext(this);
        BaseHTMLBuilder.setContext(this);
        Utils.setContext(this);
        DefaultBookmarks.setContext(this);
        UrlMap.setContext(this);
        incrementAppLaunchCount();
        postInitRunable();

        AppStartMetrics.onApplicationPostCreate(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}

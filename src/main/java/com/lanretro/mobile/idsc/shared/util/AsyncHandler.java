/*
 * Runs work off the main thread on one shared background HandlerThread created at class load, so
 * posted runnables run one at a time in posting order, or posts them to the main looper.
 */
package com.lanretro.mobile.idsc.shared.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Simple Async Handler
 */
public final class AsyncHandler {
    private static final HandlerThread workerThread = new HandlerThread("AsyncHandler");
    private static final Handler workerHandler;
    private static final Handler mainHandler;

    static {
        // The thread must start before getLooper, which waits until its looper exists.
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
    }

    private AsyncHandler() {

    }

    public static void post(Runnable runnable) {
        workerHandler.post(runnable);
    }

    public static void postInMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }
}

/*
 * Gives the app one shared background thread and the main thread as targets for posting, delaying
 * and removing Runnables.
 */
package com.lanretro.mobile.idsafe.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public final class AsyncHandler {

    /**
     * Started once in the static initializer and never quit here, so all background posts run in
     * order on this single thread.
     */
    private static final HandlerThread handlerThread;
    private static final Handler backgroundHandler;
    private static final Handler mainHandler;

    static {
        handlerThread = new HandlerThread("AsyncHandler");
        handlerThread.start();
        backgroundHandler = new Handler(handlerThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
    }

    private AsyncHandler() {
        // cannot instantiate
    }

    public static void post(Runnable r) {
        backgroundHandler.post(r);
    }

    public static void postInMainThread(Runnable r) {
        mainHandler.post(r);
    }

    public static void postInMainThreadWithDelay(Runnable r, long delay) {
        mainHandler.postDelayed(r, delay);
    }

    public static void postWithDelay(Runnable runnable, long delay) {
        backgroundHandler.postDelayed(runnable, delay);
    }

    /**
     * Removal only affects the queue the Runnable was posted to, so work posted with post or
     * postWithDelay must be removed here and not through the main-thread variant.
     */
    public static void removeCallBack(Runnable runnable){
        backgroundHandler.removeCallbacks(runnable);
    }

    public static void removeCallBackFromMainThread(Runnable runnable){
        mainHandler.removeCallbacks(runnable);
    }
}

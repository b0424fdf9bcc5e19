/*
 * Helps tests wait for work done on other threads. until() drains Robolectric's main looper in a
 * polling loop until a condition holds. offMain() runs a call on a new thread, waits for it, and
 * returns its value or rethrows its exception on the caller's thread.
 */
package com.evtevo.autofill.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

/** Runs the main looper until work done on the coroutine dispatchers has finished. */
public final class Wait {
    private Wait() {
    }

    public static void until(BooleanSupplier done) {
        // The deadline is 15 seconds from the first call. A condition that is already true returns
        // at once without idling the looper.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs messages posted to the main thread, such as callbacks from background work. The
            // short sleep then gives those background threads time to make progress.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs a Room call off the main thread, as Room requires. */
    public static <T> T offMain(Callable<T> call) throws Exception {
        // The lambda cannot assign local variables, so the value and the exception travel back in
        // one-element arrays.
        Object[] result = new Object[1];
        Exception[] error = new Exception[1];
        Thread thread = new Thread(() -> {
            try {
                result[0] = call.call();
            } catch (Exception e) {
                error[0] = e;
            }
        });
        thread.start();
        // join() waits for the thread to end and makes its writes visible here, so neither array
        // is read early.
        thread.join();
        if (error[0] != null) {
            throw error[0];
        }
        @SuppressWarnings("unchecked") T t = (T) result[0];
        return t;
    }
}

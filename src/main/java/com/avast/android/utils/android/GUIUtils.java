/*
 * Colour arithmetic, an easing curve and a frame-driven animation timer. ContinuousAnimationHelper
 * posts itself to the thread's Choreographer in startAnimation and reposts from doFrame each frame
 * until stopAnimation clears running and removes the callback; running, startTime and lastTime are
 * shared by those three. Choreographer.getInstance belongs to the calling thread, so start and
 * stop need a thread with a Looper.
 */
package com.avast.android.utils.android;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.Choreographer;

public final class GUIUtils {

    private GUIUtils() {
    }

    /**
     * Mixes two colours channel by channel (alpha included): ratio 0 gives color1, ratio 1 gives color2.
     */
    public static int mixTwoColors(int color1, int color2, float ratio) {
        // Each channel is a weighted average: red 200 and 100 at ratio 0.25 give 200·0.75 +
        // 100·0.25 = 175.
        float inverse = 1f - ratio;
        int a = Math.round(Color.alpha(color1) * inverse + Color.alpha(color2) * ratio);
        int r = Math.round(Color.red(color1) * inverse + Color.red(color2) * ratio);
        int g = Math.round(Color.green(color1) * inverse + Color.green(color2) * ratio);
        int b = Math.round(Color.blue(color1) * inverse + Color.blue(color2) * ratio);
        return Color.argb(a, r, g, b);
    }

    /**
     * Returns the colour with its alpha replaced by the given value (0..255).
     */
    public static int changeColorAlpha(int color, int alpha) {
        // The low 24 bits keep RGB and only the low byte of alpha is used, so 0xFF336699 with
        // alpha 128 gives 0x80336699, and 256 acts as 0.
        return (color & 0x00FFFFFF) | ((alpha & 0xFF) << 24);
    }

    /**
     * The accelerate-decelerate curve of android.view.animation.AccelerateDecelerateInterpolator for an input of 0..1.
     */
    public static float getAccelerateDecelerateInterpolation(float input) {
        // Input 0 gives cos(π)/2 + 0.5 = 0, 0.5 gives cos(1.5π)/2 + 0.5 = 0.5, and 1 gives
        // cos(2π)/2 + 0.5 = 1.
        return (float) (Math.cos((input + 1) * Math.PI) / 2.0f) + 0.5f;
    }

    /**
     * Calls its listener on every display frame while started, with the time since the start and since the
     * previous frame (both in milliseconds).
     */
    public static class ContinuousAnimationHelper implements Choreographer.FrameCallback {

        public interface Listener {
            void onUpdateAnimationState(long animationTime, long animationStep);
        }

        private final Listener listener;

        /**
         * Guards against a second start and lets a frame that is already dispatched after stop
         * return early.
         */
        private boolean running;

        private long startTime;

        private long lastTime;

        public ContinuousAnimationHelper(Listener listener) {
            this.listener = listener;
        }

        public void startAnimation() {
            // A repeated start neither resets the clock nor posts a second callback.
            if (running) {
                return;
            }
            running = true;
            // Times come from uptimeMillis, not the frame's timestamp, so both values are measured
            // when doFrame runs.
            startTime = SystemClock.uptimeMillis();
            lastTime = startTime;
            Choreographer.getInstance().postFrameCallback(this);
        }

        public void stopAnimation() {
            running = false;
            Choreographer.getInstance().removeFrameCallback(this);
        }

        public boolean isRunning() {
            return running;
        }

        @Override
        public void doFrame(long frameTimeNanos) {
            if (!running) {
                return;
            }
            long now = SystemClock.uptimeMillis();
            // The first step is measured from the start: a start at 1000 and frames at 1016 and
            // 1033 report (16, 16), then (33, 17).
            listener.onUpdateAnimationState(now - startTime, now - lastTime);
            lastTime = now;
            // A posted callback runs once, so it is posted again for the next frame.
            Choreographer.getInstance().postFrameCallback(this);
        }
    }
}

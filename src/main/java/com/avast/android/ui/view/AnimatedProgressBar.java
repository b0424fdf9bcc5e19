package com.avast.android.ui.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.Nullable;

/**
 * Stores progress on a fixed 0..SCALE_RANGE scale, and maxValue maps it back to caller units.
 * Example: with max 200, value 50 is stored as 250.
 */
public class AnimatedProgressBar extends ProgressBar {
    /**
     * Shared by all instances.
     */
    private static final DecelerateInterpolator interpolator = new DecelerateInterpolator();

    /**
     * Scale range of the progress bar, which defines the maximum number of steps between 0 and totalValue.
     */
    private static final int SCALE_RANGE = 1000;

    @Nullable
    private ValueAnimator.AnimatorUpdateListener updateListener;

    @Nullable
    private ObjectAnimator animator;
    /**
     * The caller's max in caller units. normalize divides by it, so a max of 0 throws
     * ArithmeticException on the next set.
     */
    private int maxValue;

    public interface OnProgressChangeListener {
        /**
         * Will be called every time animation updates progress
         *
         * @param value            Progress bar progress value {@link AnimatedProgressBar#setProgressBarValue(int)} {@link AnimatedProgressBar#setProgressBarMax(int)}
         * @param percentageValue  Progress bar progress in range 0 - 100 %
         */
        void onProgressChanged(@IntRange(from = 0) int value, @IntRange(from = 0, to = 100) int percentageValue);

        /**
         * Will be called when progress bar finish its animation
         */
        void onProgressEnd();
    }

    public AnimatedProgressBar(Context context) {
        this(context, null);
    }

    public AnimatedProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimatedProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        normalizeMax();
    }

    @TargetApi(21)
    public AnimatedProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        normalizeMax();
    }

    /**
     * Keeps the max from XML or the default as the caller's max. The underlying ProgressBar then
     * always works on the 0..1000 scale.
     */
    private void normalizeMax() {
        maxValue = getMax();
        setMax(SCALE_RANGE);
    }

    /**
     * Removes all update listeners and ends any ongoing animation immediately.
     */
    private void cancelAnimation() {
        // Listeners are removed first so end() cannot send a final update to a listener after
        // detach.
        if (animator != null) {
            animator.removeAllUpdateListeners();
            updateListener = null;
            animator.end();
        }
    }

    /**
     * Scales progress value based on max value
     */
    private @IntRange(from = 0) int denormalize(@IntRange(from = 0) int percentage) {
        // Uses integer division, so precision is lost. With max 3, value 1 is stored as 333 and
        // read back as 333*3/1000 = 0. The product must fit in an int, which limits maxValue to
        // about 2.1 million.
        return ((percentage * maxValue) / SCALE_RANGE);
    }

    /**
     * Get normalized progress value 0 - {@link #SCALE_RANGE}
     */
    private @IntRange(from = 0) int getRawProgress() {
        return getProgress();
    }

    /**
     * Scales progress value based on max value
     */
    private @IntRange(from = 0) int normalize(@IntRange(from = 0) int percentage) {
        // Example: value 50, max 200 gives 50*1000/200 = 250. value*1000 must fit in an int.
        return (percentage * SCALE_RANGE / maxValue);
    }

    /**
     * Convenience method for changing background of the progress bar.
     *
     * @param color Color for the background of the progress bar.
     */
    public void setProgressBackgroundColor(@ColorInt int color) {
        Drawable drawable = findLayerDrawable(android.R.id.background, false);

        if (drawable != null) {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Convenience method for changing color of the progress bar.
     *
     * @param color Color for the progress bar.
     */
    public void setProgressColor(@ColorInt int color) {
        Drawable drawable = findLayerDrawable(android.R.id.progress, true);
        if (drawable != null) {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    @Nullable
    private Drawable findLayerDrawable(int layer, boolean fallbackToBase) {
        Drawable progressDrawable = getProgressDrawable();
        Drawable found = null;
        if (progressDrawable != null) {
            // mutate() keeps the color filter from spreading to other views that share the same
            // drawable state.
            Drawable base = progressDrawable.mutate();
            if (base instanceof LayerDrawable) {
                found = ((LayerDrawable) base).findDrawableByLayerId(layer);
            }
            // Only the progress layer falls back to the whole drawable. The background never does,
            // so a plain progress drawable is not tinted as background.
            if (fallbackToBase && found == null) {
                found = base;
            }
        }

        return found;
    }

    /**
     * Get progress bar max value
     */
    public @IntRange(from = 0) int getProgressBarMax() {
        return maxValue;
    }

    /**
     * Get progress bar progress value
     */
    public @IntRange(from = 0) int getProgressBarValue() {
        return denormalize(getRawProgress());
    }

    /**
     * Get progress bar visibility
     *
     * @return Returns {@code true} when visible, otherwise {@code false}
     */
    public boolean isProgressBarVisible() {
        return getVisibility() == VISIBLE;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelAnimation();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        // The max is restored before the value because normalize depends on maxValue.
        setProgressBarMax(SavedState.getMaxValue(ss));
        setProgressBarValue(SavedState.getValue(ss));
        setProgressBarVisible(SavedState.getVisible(ss));
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);

        SavedState.setMaxValue(ss, getProgressBarMax());
        SavedState.setValue(ss, getProgressBarValue());
        SavedState.setVisible(ss, isProgressBarVisible());

        return ss;
    }

    /**
     * Set the maximum progress at which the progress bar will be set to 100%.
     *
     * @param max Maximum progress value.
     */
    public void setProgressBarMax(@IntRange(from = 0) int max) {
        // Only the scale factor changes. The stored raw progress stays, so the bar keeps its fill
        // and getProgressBarValue now reports a different number.
        maxValue = max;
    }

    /**
     * <p>Sets the current progress without animation.</p>
     *
     * @param value The progress value, should be between 0 and max.
     */
    public void setProgressBarValue(@IntRange(from = 0) int value) {
        setProgress(normalize(value));
    }

    /**
     * <p>Animates progress from current value to given value. Values above max are limited to max.</p>
     *
     * <p>Add listener to get callback every time animator updates its value</p>
     *
     * <p>To remove listener, call this method with {@code listener} set to null.</p>
     *
     * @param value    The progress value the animation will end with, should be between 0 and max.
     * @param listener Progress listener.
     */
    public void setProgressBarValueAnimated(@IntRange(from = 0) int value, @Nullable OnProgressChangeListener listener) {
        if (animator == null) {
            animator = new ObjectAnimator();
            // Animates setProgress directly, so the animated values are raw 0..SCALE_RANGE values,
            // not caller units.
            animator.setTarget(this);
            animator.setPropertyName("progress");
            animator.setDuration(250);
            animator.setInterpolator(interpolator);
        }

        // A running animation is cancelled so the new one starts from the current raw progress.
        if (animator.isStarted()) {
            animator.cancel();
        }

        // A new update listener is created on each call and replaces the previous one, so only
        // the latest listener is notified.
        if (listener != null) {
            if (updateListener != null) {
                animator.removeUpdateListener(updateListener);
            }
            updateListener = new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Example: a raw value of 250 reports 25 percent, and with max 200 it reports
                    // value 50.
                    int percentage = (int) animation.getAnimatedValue();
                    listener.onProgressChanged(
                            denormalize(percentage),
                            (int) (((float) percentage / SCALE_RANGE) * 100));

                    // onProgressEnd fires on the last update, when the animation reaches its
                    // target value.
                    if (animation.getAnimatedFraction() >= 1f) {
                        listener.onProgressEnd();
                    }
                }
            };
            animator.addUpdateListener(updateListener);
        } else if (listener == null && updateListener != null) {
            animator.removeUpdateListener(updateListener);
            updateListener = null;
        }

        // Limit the target value to the scale range.
        animator.setIntValues(getRawProgress(), Math.min(normalize(value), SCALE_RANGE));

        animator.start();
    }

    /**
     * Sets progress bar visibility flag. If set to false, the view is marked as GONE.
     *
     * @param visible Progress bar visibility.
     */
    public void setProgressBarVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    private static class SavedState extends BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        private int maxValue;
        private int value;
        private boolean visible;

        /**
         * Read order must match writeToParcel: max, value, then visible as 1 or 0.
         */
        public SavedState(Parcel source) {
            super(source);
            maxValue = source.readInt();
            value = source.readInt();
            visible = source.readInt() == 1;
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        static boolean getVisible(SavedState state) {
            return state.visible;
        }

        static int getMaxValue(SavedState state) {
            return state.maxValue;
        }

        static int getValue(SavedState state) {
            return state.value;
        }

        static void setVisible(SavedState state, boolean visible) {
            state.visible = visible;
        }

        static void setMaxValue(SavedState state, int max) {
            state.maxValue = max;
        }

        static void setValue(SavedState state, int value) {
            state.value = value;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(maxValue);
            out.writeInt(value);
            out.writeInt(visible ? 1 : 0);
        }
    }
}

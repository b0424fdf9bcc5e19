package com.avast.android.ui.view.list;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.avast.android.ui.R;
import com.avast.android.ui.view.AnimatedProgressBar;

/***
 * Action row with progress bar.
 */
public class ProgressActionRow extends ActionRow {

    /**
     * Bound in initViews, which the superclass constructor is expected to run before
     * initFromAttributes.
     */
    private AnimatedProgressBar progressBar;

    public ProgressActionRow(Context context) {
        this(context, null);
    }

    public ProgressActionRow(Context context, AttributeSet attrs) {
        // Inflated rows fall back to the multi-line row style attribute as their default style.
        this(context, attrs, R.attr.uiListRowMultiLineStyle);
    }

    public ProgressActionRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ProgressActionRow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.ui_view_progress_action_row;
    }

    @IntRange(from = 0L)
    public int getProgressBarMax() {
        return progressBar.getProgressBarMax();
    }

    @IntRange(from = 0L)
    public int getProgressBarValue() {
        return progressBar.getProgressBarValue();
    }

    @Override
    protected void initFromAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        super.initFromAttributes(context, attrs, defStyleAttr);

        // Reads the row's own attributes after the superclass has inflated the views, so
        // progressBar is already bound at this point.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressActionRow, defStyleAttr, 0);

        boolean progressBarVisible = a.getBoolean(R.styleable.ProgressActionRow_uiListProgressBarVisible, true);
        Drawable progressDrawable = a.getDrawable(R.styleable.ProgressActionRow_uiListProgressBarDrawable);
        // -1 is the "not set" marker for both colour attributes; a colour is applied only when a
        // resource was actually given.
        int progressColorRes = a.getResourceId(R.styleable.ProgressActionRow_uiListProgressBarDrawableColor, -1);
        int progressBackgroundColorRes = a.getResourceId(R.styleable.ProgressActionRow_uiListProgressBarDrawableBackgroundColor, -1);

        // Showing the bar hides the subtitle, so a progress row shows no subtitle unless the
        // attribute turns the bar off.
        setProgressBarVisible(progressBarVisible);

        // A drawable is applied before the colours, so the colour attributes act on the drawable
        // chosen here.
        if (progressDrawable != null) {
            progressBar.setProgressDrawable(progressDrawable);
        }

        if (progressColorRes != -1) {
            setProgressColor(ContextCompat.getColor(getContext(), progressColorRes));
        }

        if (progressBackgroundColorRes != -1) {
            setProgressBackgroundColor(ContextCompat.getColor(getContext(), progressBackgroundColorRes));
        }

        // The typed array is recycled only after every attribute has been read.
        a.recycle();
    }

    @Override
    protected void initViews(Context context) {
        super.initViews(context);
        // The layout from getLayoutResId must contain this id, otherwise every progress accessor
        // fails with a null bar.
        progressBar = findViewById(R.id.action_row_progress_bar);
    }

    /***
     * @return {@code true} if progress bar is visible instead of subtitle, {@code false} if progress bar is not visible.
     */
    public boolean isProgressBarVisible() {
        return progressBar.getVisibility() == View.VISIBLE;
    }

    public void setProgressBackgroundColor(@ColorInt int color) {
        progressBar.setProgressBackgroundColor(color);
    }

    /***
     * Set maximal progress bar value.
     *
     * @param max Positive integer.
     */
    public void setProgressBarMax(@IntRange(from = 0L) int max) {
        progressBar.setProgressBarMax(max);
    }

    /***
     * Set progress bar progress.
     * Please check that the old value of {@code max} is higher than the {@code progress}
     * before using this method.
     *
     * @param progress A positive integer represents the current progress. Note that the {@code progress} should not be higher than the maximum progress value.
     */
    public void setProgressBarValue(@IntRange(from = 0L) int progress) {
        progressBar.setProgressBarValue(progress);
    }

    /***
     * Set the progress bar progress with a smooth animation effect.
     *
     * @param progress A positive integer represents the current progress. Note that the {@code progress} should not be higher than the maximum progress value.
     */
    public void setProgressBarValueAnimated(@IntRange(from = 0L) int progress) {
        progressBar.setProgressBarValueAnimated(progress, null);
    }

    /***
     * Set the progress bar progress with a smooth animation effect.
     *
     * @param progress A positive integer represents the current progress. Note that the {@code progress} should not be higher than the maximum progress value.
     */
    public void setProgressBarValueAnimated(@IntRange(from = 0L) int progress, @Nullable final AnimatedProgressBar.OnProgressChangeListener progressChangeListener) {
        progressBar.setProgressBarValueAnimated(progress, progressChangeListener);
    }

    public void setProgressBarVisible(boolean visible) {
        // The bar and the subtitle swap places: exactly one of them is visible, and the hidden one
        // is GONE so it takes no space.
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        mSubtitle.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    public void setProgressColor(@ColorInt int color) {
        progressBar.setProgressColor(color);
    }

    public void setProgressDrawable(Drawable progressDrawable) {
        progressBar.setProgressDrawable(progressDrawable);
    }

    @Override
    protected void updateEndMargin() {
        // Without an end margin view in the layout there is nothing to adjust.
        if (mEndMarginSpace == null) {
            return;
        }

        // The end space is shown only when nothing occupies the trailing edge: no secondary
        // action, no label and no end view.
        if (!isSecondaryActionVisible() && mLabel.getVisibility() != View.VISIBLE && mEndViewContainer.getVisibility() != View.VISIBLE) {
            mEndMarginSpace.setVisibility(View.VISIBLE);
        } else {
            mEndMarginSpace.setVisibility(View.GONE);
        }
    }
}

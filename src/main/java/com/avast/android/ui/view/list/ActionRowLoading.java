package com.avast.android.ui.view.list;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.avast.android.ui.R;

/**
 * This row is simulating behavior of {@link ActionRow}. In addition it has progress animation and repeat action row.
 *
 * <b>Setup:</b>
 * <pre>
 * {@code
 * <com.avast.android.ui.view.list.ActionRowLoading
 *      style="@style/UI.View.List.ActionRow.Tab.WithToggleGroup"
 *      android:id="@+id/test_row"
 *      android:layout_width="match_parent"
 *      android:layout_height="wrap_content"
           app:uiListRowTitle="@string/ui_demo_view_list_circuit_breaker_row_title"
           />
 * }
 * </pre>
 * <p>
 * <b>Usage:</b>
 * <pre>{@code
 * myActionRow.setRepeatActionVisible(true);
 * myActionRow.setRepeatActionClickListener(... something ...);
 * }</pre>
 *
 * <p>
 * For the complete list of customizable attributes for {@link ActionRow} and other
 * {@link BaseRow}-based views, see the documentation for {@link BaseRow}.
 *
 * </p>
 */
public class ActionRowLoading extends ActionRow {
    /**
     * Image that fires the repeat action; its click goes through dispatchRepeatActionClick, so a
     * listener set later still takes effect.
     */
    protected ImageView mRepeatLoadingImage;
    protected ProgressBar mProgressCircle;
    /**
     * End container holding both the progress circle and the repeat image; it is shown while
     * either of them is visible.
     */
    protected ViewGroup mProgressLayout;

    private boolean progressVisible;
    private boolean repeatActionVisible;

    @Nullable
    private OnClickListener repeatActionClickListener;

    public ActionRowLoading(Context context) {
        this(context, null);
    }

    public ActionRowLoading(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.uiListRowStyle);
    }

    public ActionRowLoading(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ActionRowLoading(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Container visibility derives from both flags, so hiding one child never hides the container
     * while the other is still shown.
     */
    private void updateProgressLayoutVisibility() {
        mProgressLayout.setVisibility((repeatActionVisible ||
                progressVisible) ? VISIBLE : GONE);
    }

    /**
     * With no listener set, a click on the repeat image is ignored.
     */
    private void dispatchRepeatActionClick(View v) {
        if (repeatActionClickListener != null) {
            repeatActionClickListener.onClick(v);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.ui_view_action_row_multi_line_loading;
    }

    @Override
    protected void initViews(Context context) {
        super.initViews(context);

        mProgressLayout = findViewById(R.id.ui_view_action_row_end_container);
        mProgressCircle = findViewById(R.id.action_row_progress_circle);

        mRepeatLoadingImage = findViewById(R.id.action_row_repeat_loading_image);
        // The lambda reads the listener field at click time, so setRepeatActionClickListener may
        // be called before or after this.
        mRepeatLoadingImage.setOnClickListener((final View v) -> dispatchRepeatActionClick(v));

        // setSubtitle is overridden below to keep this, so an empty or null subtitle still leaves
        // the view visible.
        mSubtitle.setVisibility(VISIBLE); // Subtitle is always visible
    }

    /**
     * Shows or hides the progress circle. Showing it hides the repeat action. The end container is visible
     * while the progress circle or the repeat action is shown.
     */
    public final void setProgressVisible(boolean visible) {
        progressVisible = visible;

        // The two flags are mutually exclusive. The recursive call cannot loop, because
        // setRepeatActionVisible(false) does not call back here.
        if (visible) {
            setRepeatActionVisible(false);
        }

        // The field is read after the call above, which never changes progressVisible, so this
        // reflects the argument.
        mProgressCircle.setVisibility(progressVisible ? VISIBLE : GONE);
        updateProgressLayoutVisibility();
    }

    /**
     * Sets click listener which is invoked when repeat image is clicked.
     *
     * @param clickListener the listener to be set.
     */
    public final void setRepeatActionClickListener(@Nullable OnClickListener clickListener) {
        this.repeatActionClickListener = clickListener;
    }

    /**
     * Shows or hides the repeat action. Showing it hides the progress circle. The end container is visible
     * while the progress circle or the repeat action is shown.
     */
    public final void setRepeatActionVisible(boolean visible) {
        this.repeatActionVisible = visible;

        // Clears progress first. setProgressVisible(false) skips its own branch, so the recursion
        // stops after one level.
        if (repeatActionVisible) {
            setProgressVisible(false);
        }

        mRepeatLoadingImage.setVisibility(repeatActionVisible ? VISIBLE : GONE);
        updateProgressLayoutVisibility();
    }

    @Override
    public void setSubtitle(@Nullable CharSequence subtitle) {
        // Only sets the text; the visibility forced in initViews is left unchanged.
        mSubtitle.setText(subtitle);
    }

    @Override
    protected void updateEndMargin() {
        // The end spacer is shown only when neither the end container nor any middle action is
        // present, so trailing space never doubles up.
        boolean hasVisibleRepeatOrProgress = mProgressLayout.getVisibility() == VISIBLE;
        boolean hasSomethingInFirstRow = mMiddleActionContainer.getChildCount() > 0;
        if (!hasVisibleRepeatOrProgress && !hasSomethingInFirstRow) {
            mEndMarginSpace.setVisibility(VISIBLE);
        } else {
            mEndMarginSpace.setVisibility(GONE);
        }
    }
}

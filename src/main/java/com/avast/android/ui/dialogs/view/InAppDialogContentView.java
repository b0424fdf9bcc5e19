/*
 * Builds the content area of an in-app dialog: a title, a message, an optional custom view and up
 * to three buttons laid out by a FlexboxLayout as a row or a column. initViews inflates the layout
 * and caches the child views, and the public setters then change text, visibility and listeners.
 * Each button setter shows its button and then decides whether the buttons container is shown. The
 * neutral button setter also picks the button layout again, because the automatic choice depends
 * on whether that button is visible. The title setter also changes the top margin of the scrolling
 * content.
 */
package com.avast.android.ui.dialogs.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.avast.android.ui.R;
import com.avast.android.ui.dialogs.InAppDialog;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayout;

public class InAppDialogContentView extends FrameLayout {
    private FlexboxLayout buttonsContainer;
    private Button negativeButton;
    private Button neutralButton;
    private Button positiveButton;
    /**
     * Stays null until setButtonsContainerOrientation is called; null takes the automatic branch
     * of updateButtonsOrientation.
     */
    private InAppDialog.Orientation orientation;
    private ViewGroup contentContainer;
    private ViewGroup scrollContainer;
    private TextView messageView;
    private TextView titleView;

    public InAppDialogContentView(Context context) {
        this(context, null);
    }

    public InAppDialogContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InAppDialogContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    @TargetApi(21)
    public InAppDialogContentView(Context context, AttributeSet attrs,
                                  int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initViews(context);
    }

    private void initViews(Context context) {
        View.inflate(context, R.layout.ui_in_app_dialog_content, this);

        titleView = findViewById(R.id.title);
        messageView = findViewById(R.id.message);
        scrollContainer = findViewById(R.id.scroll_container);
        contentContainer = findViewById(R.id.content);

        // Every button field stays null until this runs, so it must come before any button setter.
        initButtons();
    }

    /**
     * Sets the orientation of the buttons container and updates its layout.
     *
     * @param orientation Orientation value.
     * @see InAppDialog.Orientation
     */
    public void setButtonsContainerOrientation(InAppDialog.Orientation orientation) {
        this.orientation = orientation;

        updateButtonsOrientation();
    }

    /**
     * Example: with orientation never set, calling setNeutralButton makes the buttons stack in a
     * column, while with only the positive and negative buttons they sit in a centered row.
     * setPositiveButton and setNegativeButton do not call this, so the layout is re-chosen only
     * when the orientation or the neutral button is set.
     */
    private void updateButtonsOrientation() {

        if (orientation == InAppDialog.Orientation.VERTICAL) {
            setVerticalLayout();
        } else if (orientation == InAppDialog.Orientation.HORIZONTAL) {
            setHorizontalLayout();
        } else {
            // any other value

            if (neutralButton.getVisibility() == VISIBLE) {
                // With the neutral button shown, use vertical layout.
                setVerticalLayout();
            } else {
                setHorizontalLayout();
            }
        }
    }

    /**
     * A row with items centered on the cross axis, so buttons of different heights line up on
     * their middles.
     */
    private void setHorizontalLayout() {
        buttonsContainer.setFlexDirection(FlexDirection.ROW);
        buttonsContainer.setAlignItems(AlignItems.CENTER);
    }

    /**
     * A column with items aligned to the flex end of the cross axis, which pushes each stacked
     * button to the end side.
     */
    private void setVerticalLayout() {
        buttonsContainer.setFlexDirection(FlexDirection.COLUMN);
        buttonsContainer.setAlignItems(AlignItems.FLEX_END);
    }

    private void initButtons() {
        buttonsContainer = findViewById(R.id.buttons_container);
        negativeButton = findViewById(R.id.btn_negative);
        neutralButton = findViewById(R.id.btn_neutral);
        positiveButton = findViewById(R.id.btn_positive);
    }

    /**
     * The container is shown if any one of the three buttons is VISIBLE; INVISIBLE counts as
     * hidden.
     */
    private void updateButtonsVisibility() {
        if (positiveButton.getVisibility() == VISIBLE
                || negativeButton.getVisibility() == VISIBLE
                || neutralButton.getVisibility() == VISIBLE) {
            buttonsContainer.setVisibility(VISIBLE);
        } else {
            // no button would be shown, hide the container
            buttonsContainer.setVisibility(GONE);
        }
    }

    /**
     * Passing null only removes an earlier custom view; a new one is appended after the kept first
     * child.
     */
    public void setCustomView(@Nullable View customView) {
        // keep the first child of the container, replace only a previously set custom view
        if (contentContainer.getChildCount() > 1) {
            contentContainer.removeViewAt(1);
        }

        if (customView != null) {
            contentContainer.addView(customView);
        }
    }

    public void setMessage(@StringRes int resId) {
        // Resolves the resource to a String so the CharSequence overload applies its empty-text
        // rule.
        setMessage(getContext().getString(resId));
    }

    public void setMessage(@Nullable CharSequence message) {
        messageView.setText(message);
        // A null or empty message uses GONE, so the view takes no space.
        messageView.setVisibility(TextUtils.isEmpty(message) ? GONE : VISIBLE);
    }

    public void setMessageContentDescription(@Nullable CharSequence contentDescription) {
        messageView.setContentDescription(contentDescription);
    }

    public void setNegativeButton(@StringRes int resId, @Nullable OnClickListener listener) {
        setNegativeButton(getContext().getString(resId), listener);
    }

    /**
     * No method in this class hides a button again, so once set it stays visible.
     */
    public void setNegativeButton(@NonNull CharSequence text, @Nullable OnClickListener listener) {
        negativeButton.setText(text);
        negativeButton.setOnClickListener(listener);
        negativeButton.setVisibility(VISIBLE);

        updateButtonsVisibility();
    }

    public void setNeutralButton(@StringRes int resId, @Nullable OnClickListener listener) {
        setNeutralButton(getContext().getString(resId), listener);
    }

    /**
     * The layout is picked again after showing the button, since the automatic choice switches to
     * a column once the neutral button is visible.
     */
    public void setNeutralButton(@NonNull CharSequence text, @Nullable OnClickListener listener) {
        neutralButton.setText(text);
        neutralButton.setOnClickListener(listener);
        neutralButton.setVisibility(VISIBLE);

        updateButtonsVisibility();
        updateButtonsOrientation();
    }

    public void setPositiveButton(@StringRes int resId, @Nullable OnClickListener listener) {
        setPositiveButton(getContext().getString(resId), listener);
    }

    public void setPositiveButton(@NonNull CharSequence text, @Nullable OnClickListener listener) {
        positiveButton.setText(text);
        positiveButton.setOnClickListener(listener);
        positiveButton.setVisibility(VISIBLE);

        updateButtonsVisibility();
    }

    public void setTitle(@StringRes int resId) {
        setTitle(getContext().getString(resId));
    }

    public void setTitle(@Nullable CharSequence title) {
        // Computed once and used both for the title visibility and for the margin choice below.
        boolean isTitleEmpty = TextUtils.isEmpty(title);

        titleView.setText(title);
        titleView.setVisibility(isTitleEmpty ? GONE : VISIBLE);

        // The cast assumes the parent gives the scroll container margin-capable params; the top
        // margin is the gap below a shown title, or a separate top offset when the title is
        // hidden.
        ViewGroup.MarginLayoutParams scrollContainerLayoutParams =
                (ViewGroup.MarginLayoutParams) scrollContainer.getLayoutParams();
        scrollContainerLayoutParams.topMargin = getResources()
                .getDimensionPixelSize(isTitleEmpty
                        ? R.dimen.ui_dialog_content_text_without_title_margin_top
                        : R.dimen.ui_dialog_space_between_title_and_content);
    }

    public void setTitleContentDescription(@Nullable CharSequence contentDescription) {
        titleView.setContentDescription(contentDescription);
    }
}

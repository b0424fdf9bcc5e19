package com.avast.android.ui.dialogs.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.avast.android.ui.R;
import com.google.android.material.button.MaterialButton;

/**
 * Only a context plus orientation constructor exists, so this view cannot be inflated from XML;
 * the lint warning about that is suppressed.
 */
@SuppressLint("ViewConstructor")
public class RichDialogContentView extends FrameLayout {
    /**
     * Views not set through the setters keep whatever visibility the layout gives them.
     */
    private FrameLayout bannerContainer;
    private ImageView imageView;
    private ConstraintLayout buttonsContainer;
    private MaterialButton negativeButton;
    private MaterialButton positiveButton;
    private TextView messageView;
    private TextView titleView;
    private CheckBox checkBox;
    /**
     * The layout may lack a close button, so every use of this field is null-checked.
     */
    @Nullable
    private ImageView closeButton;

    public RichDialogContentView(Context context, int buttonOrientation) {
        super(context);
        initViews(context, buttonOrientation);
    }

    private void initViews(Context context, int buttonOrientation) {
        View.inflate(context, R.layout.ui_rich_dialog, this);

        bannerContainer = findViewById(R.id.banner_container);
        imageView = findViewById(R.id.image);
        titleView = findViewById(R.id.title);
        messageView = findViewById(R.id.message);
        checkBox = findViewById(R.id.checkbox);
        closeButton = findViewById(R.id.btn_close);

        initButtons(buttonOrientation);
    }

    private void inflateButtons(int buttonOrientation) {
        // Orientation 0 picks the horizontal stub; any other value, including negative ones, picks
        // the vertical stub.
        int buttonLayoutRes = buttonOrientation == 0 ? R.id.viewstub_buttons_horizontal : R.id.viewstub_buttons_vertical;
        ViewStub stub = findViewById(buttonLayoutRes);
        // A ViewStub can be inflated only once, so this must run exactly once per instance, which
        // initViews guarantees.
        buttonsContainer = (ConstraintLayout) stub.inflate();
    }

    private void initButtons(int buttonOrientation) {
        inflateButtons(buttonOrientation);
        // Buttons are searched within the inflated container so the ones from the chosen stub are
        // bound.
        negativeButton = buttonsContainer.findViewById(R.id.btn_negative);
        positiveButton = buttonsContainer.findViewById(R.id.btn_positive);
    }

    private void updateButtonsVisibility() {
        if (positiveButton.getVisibility() == VISIBLE
                || negativeButton.getVisibility() == VISIBLE) {
            buttonsContainer.setVisibility(VISIBLE);
        } else {
            buttonsContainer.setVisibility(GONE);
        }
    }

    /**
     * Centers both title and message text.
     */
    public void centerText() {
        // Combined gravity centres the text both across and within the view's height.
        messageView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
    }

    public void setCheckboxText(@NonNull CharSequence checkboxText) {
        checkBox.setText(checkboxText);
        // The checkbox only becomes visible once it has a label.
        checkBox.setVisibility(VISIBLE);
    }

    /**
     * Sets whether the "close" cross is visible.
     *
     * @param visible true to show the "close" cross; false to hide it
     */
    public void setCloseButtonVisible(boolean visible) {
        if (closeButton != null) {
            // Hidden uses INVISIBLE, so the cross keeps its space and the header layout does not
            // shift.
            closeButton.setVisibility(visible ? VISIBLE : INVISIBLE);
        }
    }

    /**
     * Replaces current header with a custom view.
     *
     * @param view custom view to be used
     */
    public synchronized void setCustomHeader(@NonNull View view) {
        // All earlier header content, including anything from the layout, is removed before adding
        // the new view.
        bannerContainer.removeAllViews();

        // Full width and wrapped height, so the header grows to fit the custom view.
        bannerContainer.addView(view, 0,
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Sets the image and makes the {@link #imageView} visible.
     *
     * @param imageRes image drawable res
     */
    public void setImage(@DrawableRes int imageRes) {
        imageView.setImageResource(imageRes);
        imageView.setVisibility(VISIBLE);
    }

    /**
     * Sets the image background color and makes the {@link #imageView} visible.
     *
     * @param colorRes background color
     */
    public void setImageBackgroundColorRes(@ColorRes int colorRes) {
        // The colour resource is resolved against this view's context, so themed colours follow
        // the dialog's theme.
        imageView.setBackgroundColor(ContextCompat.getColor(getContext(), colorRes));
        imageView.setVisibility(VISIBLE);
    }

    /**
     * Sets the message text and makes the {@link #messageView} visible.
     *
     * @param messageRes message text String res
     */
    public void setMessage(@StringRes int messageRes) {
        messageView.setText(messageRes);
        messageView.setVisibility(VISIBLE);
    }

    public void setMessageContentDescription(@Nullable CharSequence contentDescription) {
        messageView.setContentDescription(contentDescription);
    }

    /**
     * Sets the text of the negative button.
     *
     * @param textRes String res with the button text
     */
    public void setNegativeButtonText(@StringRes int textRes) {
        negativeButton.setText(textRes);
        negativeButton.setVisibility(VISIBLE);
        updateButtonsVisibility();
    }

    public void setOnCheckedChangeListener(@Nullable CompoundButton.OnCheckedChangeListener listener) {
        checkBox.setOnCheckedChangeListener(listener);
    }

    /**
     * Sets a click listener to the "close" cross.
     *
     * @param listener click listener
     */
    public void setOnCloseButtonClickListener(@Nullable OnClickListener listener) {
        if (closeButton != null) {
            closeButton.setOnClickListener(listener);
        }
    }

    /**
     * Sets a click listener to the negative button.
     *
     * @param listener click listener
     */
    public void setOnNegativeButtonClickListener(@Nullable OnClickListener listener) {
        negativeButton.setOnClickListener(listener);
        // Unlike the text setters, the listener setters do not call updateButtonsVisibility, so
        // the container stays as it was until a text setter runs.
        negativeButton.setVisibility(VISIBLE);
    }

    /**
     * Sets a click listener to the positive button.
     *
     * @param listener click listener
     */
    public void setOnPositiveButtonClickListener(@Nullable OnClickListener listener) {
        positiveButton.setOnClickListener(listener);
        // Same as the negative button: the container visibility is not refreshed here.
        positiveButton.setVisibility(VISIBLE);
    }

    /**
     * Sets the text of the positive button.
     *
     * @param textRes String res with the button text
     */
    public void setPositiveButtonText(@StringRes int textRes) {
        positiveButton.setText(textRes);
        positiveButton.setVisibility(VISIBLE);
        updateButtonsVisibility();
    }

    /**
     * Sets the title text and makes the {@link #titleView} visible.
     *
     * @param titleRes title text String res
     */
    public void setTitle(@StringRes int titleRes) {
        titleView.setText(titleRes);
        titleView.setVisibility(VISIBLE);
    }

    public void setTitleContentDescription(@Nullable CharSequence contentDescription) {
        titleView.setContentDescription(contentDescription);
    }

    /**
     * Sets the message text and makes the {@link #messageView} visible.
     *
     * @param message message text
     */
    public void setMessage(@NonNull CharSequence message) {
        messageView.setText(message);
        messageView.setVisibility(VISIBLE);
    }

    /**
     * Sets the title text and makes the {@link #titleView} visible.
     *
     * @param title title text
     */
    public void setTitle(@NonNull CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(VISIBLE);
    }

    /**
     * Sets the text of the negative button.
     *
     * @param text button text
     */
    public void setNegativeButtonText(@NonNull CharSequence text) {
        negativeButton.setText(text);
        negativeButton.setVisibility(VISIBLE);
        updateButtonsVisibility();
    }

    /**
     * Sets the text of the positive button.
     *
     * @param text button text
     */
    public void setPositiveButtonText(@NonNull CharSequence text) {
        positiveButton.setText(text);
        positiveButton.setVisibility(VISIBLE);
        updateButtonsVisibility();
    }
}

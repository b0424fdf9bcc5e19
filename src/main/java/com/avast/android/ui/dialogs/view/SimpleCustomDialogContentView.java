package com.avast.android.ui.dialogs.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.avast.android.ui.R;

/**
 * Constructed only in code with an orientation argument, so it cannot be inflated from XML.
 */
@SuppressLint("ViewConstructor")
public class SimpleCustomDialogContentView extends FrameLayout {
    private Button negativeButton;
    private Button positiveButton;
    private ViewGroup buttonContainer;
    private TextView messageView;
    private TextView titleView;
    @Nullable
    private ImageView closeButton;
    private ViewGroup customViewContainer;

    public SimpleCustomDialogContentView(Context context, int buttonOrientation) {
        super(context);
        initViews(context, buttonOrientation);
    }

    private void initViews(Context context, int buttonOrientation) {
        View.inflate(context, R.layout.ui_simple_custom_dialog, this);

        titleView = findViewById(R.id.title);
        messageView = findViewById(R.id.message);
        // These two bindings are replaced in initButtons by the buttons of the inflated stub.
        negativeButton = findViewById(R.id.btn_negative);
        positiveButton = findViewById(R.id.btn_positive);
        closeButton = findViewById(R.id.btn_close);
        // Also overwritten by inflateButtons with the root of the inflated stub.
        buttonContainer = findViewById(R.id.button_container);
        customViewContainer = findViewById(R.id.custom_view_container);

        initButtons(buttonOrientation);
    }

    private void inflateButtons(int buttonOrientation) {
        // Here orientation 1 picks vertical and every other value horizontal, the reverse default
        // of RichDialogContentView.
        int buttonLayoutRes = buttonOrientation == 1 ? R.id.viewstub_buttons_vertical : R.id.viewstub_buttons_horizontal;
        ViewStub stub = findViewById(buttonLayoutRes);
        // Inflating the same stub twice fails, so this runs once from the constructor path.
        buttonContainer = (ViewGroup) stub.inflate();
    }

    private void initButtons(int buttonOrientation) {
        inflateButtons(buttonOrientation);
        // Rebinding after stub inflation points the fields at the buttons inside the chosen
        // container.
        negativeButton = buttonContainer.findViewById(R.id.btn_negative);
        positiveButton = buttonContainer.findViewById(R.id.btn_positive);
    }

    private void updateButtonsVisibility() {
        // The container shows when at least one of the two buttons is visible and is removed from
        // layout otherwise.
        if (positiveButton.getVisibility() == VISIBLE || negativeButton.getVisibility() == VISIBLE) {
            buttonContainer.setVisibility(VISIBLE);
        } else {
            buttonContainer.setVisibility(GONE);
        }
    }

    /**
     * Sets a custom view to {@link #customViewContainer}.
     *
     * @param customView custom view
     */
    public void setCustomView(@Nullable View customView) {
        // Any previous custom view is dropped first, so at most one custom view is ever held; null
        // just clears it.
        if (customViewContainer.getChildCount() > 0) {
            customViewContainer.removeAllViews();
        }
        if (customView != null) {
            customViewContainer.addView(customView);
        }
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
        // The listener setter makes the button visible but does not refresh the container
        // visibility; a text setter does that.
        negativeButton.setVisibility(VISIBLE);
    }

    /**
     * Sets a click listener to the positive button.
     *
     * @param listener click listener
     */
    public void setOnPositiveButtonClickListener(@Nullable OnClickListener listener) {
        positiveButton.setOnClickListener(listener);
        // Same as the negative button: a later text setter is needed to show the container if it
        // was gone.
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

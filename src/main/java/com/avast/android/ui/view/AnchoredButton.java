/*
 * Builds a compound view of a primary button, a secondary slot filled either by a text button or
 * an icon button, and a separate text-only button, all inflated from a layout chosen by
 * orientation. Construction reads the styled attributes, inflates the layout, finds the child
 * views by id, then applies text, icons and explicit visibility flags in that order, so an
 * explicit show flag wins over the visibility implied by text or an icon. Text and icon setters
 * also make the matching button visible. Assigning a click listener enables the button only when
 * the listener is non-null.
 */
package com.avast.android.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.avast.android.ui.R;
import com.avast.android.ui.enums.ButtonsOrientation;
import com.google.android.material.button.MaterialButton;

/**
 * <p>
 * This is a {@link View} with a primary button, a secondary (text or icon) button and a secondary text button.
 * <p>
 * Depending on chosen {@link ButtonsOrientation} this view inflates a layout appropriate for vertical or horizontal
 * orientation.
 * <p>
 *
 * @attr ref R.styleable#AnchoredButton_uiAnchoredButtonOrientation
 * @attr ref R.styleable#AnchoredButton_uiAnchoredButtonPrimaryIcon
 * @attr ref R.styleable#AnchoredButton_uiAnchoredButtonPrimaryText
 * @attr ref R.styleable#AnchoredButton_uiAnchoredButtonSecondaryIcon
 * @attr ref R.styleable#AnchoredButton_uiAnchoredButtonSecondaryText
 * @attr ref R.styleable#AnchoredButton_uiAnchoredTextButtonSecondaryText
 * @attr ref R.styleable#AnchoredButton_uiAnchoredButtonShowPrimaryButton
 * @attr ref R.styleable#AnchoredButton_uiAnchoredButtonShowSecondaryButton
 * @attr ref R.styleable#AnchoredButton_uiAnchoredButtonShowSecondaryTextButton
 */
public class AnchoredButton extends FrameLayout {

    /**
     * Found by id after inflation; the enable and listener setters use it without a null check, so
     * they assume the layout contains this id.
     */
    private MaterialButton primaryButton;

    /**
     * Text variant of the secondary slot; showSecondaryButton shows it only while
     * secondaryIconButton holds no icon.
     */
    private Button secondaryButton;

    /**
     * Independent of the secondary slot; its visibility changes only through
     * showSecondaryTextButton.
     */
    private Button secondaryTextButton;

    /**
     * Icon variant of the secondary slot; once it holds an icon, it takes the slot from
     * secondaryButton.
     */
    private MaterialButton secondaryIconButton;

    public AnchoredButton(Context context) {
        this(context, null);
    }

    public AnchoredButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnchoredButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The three-argument path passes 0 as defStyleRes, meaning no default style resource.
        readAttributes(context, attrs, defStyleAttr, 0);
    }

    public AnchoredButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AnchoredButton, defStyleAttr, defStyleRes);

        // Yields -1 when the attribute is absent, which inflateLayout treats as horizontal.
        int orientation = a.getInt(R.styleable.AnchoredButton_uiAnchoredButtonOrientation, -1);
        // Inflation must come before the findViewById calls below, because the children exist only
        // once the layout is added to this view.
        inflateLayout(orientation);

        secondaryButton = findViewById(R.id.anchb_secondary_button);
        secondaryTextButton = findViewById(R.id.anchb_secondary_text_button);

        primaryButton = findViewById(R.id.anchb_primary_button);
        secondaryIconButton = findViewById(R.id.anchb_secondary_icon_button);

        // Text attributes are applied before icons, so if both text and an icon are given for the
        // primary button, setPrimaryButtonIcon runs last and clears the text.
        final String primaryText = a.getString(R.styleable.AnchoredButton_uiAnchoredButtonPrimaryText);
        if (primaryText != null) {
            setPrimaryButtonText(primaryText);
            showPrimaryButton(true);
        }

        final String secondaryText = a.getString(R.styleable.AnchoredButton_uiAnchoredButtonSecondaryText);
        if (secondaryText != null) {
            setSecondaryButtonText(secondaryText);
            showSecondaryButton(true);
        }

        final String secondaryTextOnlyText = a.getString(R.styleable.AnchoredButton_uiAnchoredTextButtonSecondaryText);
        if (secondaryTextOnlyText != null) {
            setSecondaryTextButtonText(secondaryTextOnlyText);
            showSecondaryTextButton(true);
        }

        // getResourceId returns 0 when unset, and setPrimaryButtonIcon also ignores 0.
        final int primaryIcon = a.getResourceId(R.styleable.AnchoredButton_uiAnchoredButtonPrimaryIcon, 0);
        if (primaryIcon != 0) {
            setPrimaryButtonIcon(primaryIcon);
            showPrimaryButton(true);
        }

        // A secondary icon makes showSecondaryButton switch to the icon variant, which hides
        // secondaryButton even if secondary text was set above.
        final int secondaryIcon = a.getResourceId(R.styleable.AnchoredButton_uiAnchoredButtonSecondaryIcon, 0);
        if (secondaryIcon != 0) {
            setSecondaryButtonIcon(secondaryIcon);
            showSecondaryButton(true);
        }

        // Use hasValue() not to break default behaviour
        final int primaryVisibleAttr = R.styleable.AnchoredButton_uiAnchoredButtonShowPrimaryButton;
        // Only an explicit attribute overrides visibility. Absent attributes keep what the text
        // and icon steps decided; for example, text set together with show=false ends up GONE.
        if (a.hasValue(primaryVisibleAttr)) {
            showPrimaryButton(a.getBoolean(primaryVisibleAttr, false));
        }

        // Use hasValue() not to break default behaviour
        final int secondaryVisibleAttr = R.styleable.AnchoredButton_uiAnchoredButtonShowSecondaryButton;
        if (a.hasValue(secondaryVisibleAttr)) {
            showSecondaryButton(a.getBoolean(secondaryVisibleAttr, false));
        }

        // Use hasValue() not to break default behaviour
        final int secondaryTextVisibleAttr = R.styleable.AnchoredButton_uiAnchoredButtonShowSecondaryTextButton;
        if (a.hasValue(secondaryTextVisibleAttr)) {
            showSecondaryTextButton(a.getBoolean(secondaryTextVisibleAttr, false));
        }

        // No attribute may be read from the array after it is recycled.
        a.recycle();
    }

    /**
     * Any orientation other than the VERTICAL id, including -1 for an unset attribute, selects the
     * horizontal layout.
     */
    private void inflateLayout(int orientation) {
        if (orientation == ButtonsOrientation.VERTICAL.getId()) {
            View.inflate(getContext(), R.layout.ui_anchored_button_vertical, this);
        } else {
            View.inflate(getContext(), R.layout.ui_anchored_button_horizontal, this);
        }
    }

    /**
     * Sets showView to VISIBLE or GONE and always hides hideView, so at most one of the two
     * secondary variants stays visible.
     */
    private void showOnly(boolean show, @NonNull View showView, @Nullable View hideView) {
        showView.setVisibility(show ? View.VISIBLE : View.GONE);
        if (hideView != null) {
            hideView.setVisibility(View.GONE);
        }
    }

    public void setPrimaryButtonEnabled(boolean enabled) {
        primaryButton.setEnabled(enabled);
    }

    /**
     * An icon replaces any text. A 0 resource is ignored, leaving the button unchanged.
     */
    public void setPrimaryButtonIcon(@DrawableRes int icon) {
        if (primaryButton != null && icon != 0) {
            primaryButton.setIcon(ContextCompat.getDrawable(getContext(), icon));
            primaryButton.setText(null);
            showPrimaryButton(true);
        }
    }

    /**
     * A null listener also disables the button, so clearing the listener leaves it inert rather
     * than hidden.
     */
    public void setPrimaryButtonOnClickListener(@Nullable OnClickListener onClickListener) {
        primaryButton.setOnClickListener(onClickListener);
        setPrimaryButtonEnabled(onClickListener != null);
    }

    /**
     * Text replaces any icon, the reverse of setPrimaryButtonIcon.
     */
    public void setPrimaryButtonText(@NonNull String text) {
        if (primaryButton != null) {
            primaryButton.setText(text);
            primaryButton.setIcon(null);
            showPrimaryButton(true);
        }
    }

    public void setPrimaryButtonText(@StringRes int text) {
        if (primaryButton != null) {
            primaryButton.setText(text);
            primaryButton.setIcon(null);
            showPrimaryButton(true);
        }
    }

    /**
     * Applied to both variants so the enabled state survives switching between text and icon.
     */
    public void setSecondaryButtonEnabled(boolean enabled) {
        secondaryButton.setEnabled(enabled);
        secondaryIconButton.setEnabled(enabled);
    }

    /**
     * Unlike the primary icon, the secondary text is not cleared; the icon button takes over the
     * slot through showSecondaryButton.
     */
    public void setSecondaryButtonIcon(@DrawableRes int icon) {
        if (secondaryIconButton != null && icon != 0) {
            secondaryIconButton.setIcon(ContextCompat.getDrawable(getContext(), icon));
            showSecondaryButton(true);
        }
    }

    /**
     * Both variants share one listener, so clicks behave the same whichever variant is shown.
     */
    public void setSecondaryButtonOnClickListener(@Nullable OnClickListener onClickListener) {
        secondaryButton.setOnClickListener(onClickListener);
        secondaryIconButton.setOnClickListener(onClickListener);
        setSecondaryButtonEnabled(onClickListener != null);
    }

    public void setSecondaryButtonText(@NonNull String text) {
        if (secondaryButton != null) {
            secondaryButton.setText(text);
            showSecondaryButton(true);
        }
    }

    public void setSecondaryButtonText(@StringRes int text) {
        if (secondaryButton != null) {
            secondaryButton.setText(text);
            showSecondaryButton(true);
        }
    }

    public void setSecondaryTextButtonEnabled(boolean enabled) {
        secondaryTextButton.setEnabled(enabled);
    }

    public void setSecondaryTextButtonOnClickListener(@Nullable OnClickListener onClickListener) {
        secondaryTextButton.setOnClickListener(onClickListener);
        setSecondaryTextButtonEnabled(onClickListener != null);
    }

    public void setSecondaryTextButtonText(@NonNull String text) {
        if (secondaryTextButton != null) {
            secondaryTextButton.setText(text);
            showSecondaryTextButton(true);
        }
    }

    public void setSecondaryTextButtonText(@StringRes int text) {
        if (secondaryTextButton != null) {
            secondaryTextButton.setText(text);
            showSecondaryTextButton(true);
        }
    }

    public void showPrimaryButton(boolean show) {
        if (primaryButton != null) {
            primaryButton.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Picks the variant by whether secondaryIconButton currently has an icon: with an icon it
     * toggles the icon button and hides the text one, otherwise the reverse. With show false both
     * variants end up GONE either way.
     */
    public void showSecondaryButton(boolean show) {
        if (secondaryIconButton != null && secondaryIconButton.getIcon() != null) {
            showOnly(show, secondaryIconButton, secondaryButton);
        } else if (secondaryButton != null) {
            showOnly(show, secondaryButton, secondaryIconButton);
        }
    }

    public void showSecondaryTextButton(boolean show) {
        if (secondaryTextButton != null) {
            secondaryTextButton.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}

/*
 * Shows a Material alert dialog whose whole body is a SimpleCustomDialogContentView holding an
 * optional title, message, two buttons, a close button and a custom view. The nested builder
 * collects button background and text-color resource ids and a button orientation, and
 * prepareArguments writes them into a Bundle under the ARG_ keys that the getters read back from
 * getArguments(). onCreateDialog fills the content view only with non-empty texts, wires each
 * button to dismiss and then notify its listeners with the request code, and returns the shown
 * dialog.
 */
package com.avast.android.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.avast.android.ui.dialogs.builder.BaseDialogBuilder;
import com.avast.android.ui.dialogs.interfaces.INegativeButtonDialogListener;
import com.avast.android.ui.dialogs.interfaces.IPositiveButtonDialogListener;
import com.avast.android.ui.dialogs.view.SimpleCustomDialogContentView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * Dialog fragment that displays optional title, message, two buttons and a custom view
 */
public class SimpleCustomDialog extends BaseDialogFragment {

    /**
     * Keys shared by the builder's prepareArguments and the fragment's getters; both sides must
     * use the same constant or the value reads back as 0.
     */
    private static final String ARG_BUTTON_POSITIVE_BACKGROUND = "button_positive_background";
    private static final String ARG_BUTTON_POSITIVE_TEXT_COLOR = "button_positive_text_color";
    private static final String ARG_BUTTON_NEGATIVE_BACKGROUND = "button_negative_background";
    private static final String ARG_BUTTON_NEGATIVE_TEXT_COLOR = "button_negative_text_color";
    private static final String ARG_ORIENTATION = "orientation";

    /**
     * Returns a builder bound to SimpleCustomDialog.class, which is handed to the base builder
     * along with the context and fragment manager.
     */
    public static SimpleCustomDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
        return new SimpleCustomDialogBuilder(context, fragmentManager, SimpleCustomDialog.class);
    }

    public static class SimpleCustomDialogBuilder extends BaseDialogBuilder<SimpleCustomDialogBuilder> {

        /**
         * Resource ids stay 0 when their setter is never called, and 0 is still written into the
         * arguments.
         */
        private int positiveButtonBackground;
        private int positiveButtonTextColor;
        private int negativeButtonBackground;
        private int negativeButtonTextColor;
        /**
         * Stays -1 unless setButtonsOrientation is called; the value is stored as is and passed to
         * the content view's constructor.
         */
        private int buttonsOrientation = -1;

        public SimpleCustomDialogBuilder(Context context, FragmentManager fragmentManager, Class<? extends BaseDialogFragment> cls) {
            super(context, fragmentManager, cls);
        }

        /**
         * Returning this keeps chained setters typed as SimpleCustomDialogBuilder rather than the
         * base builder type.
         */
        @Override
        protected SimpleCustomDialogBuilder self() {
            return this;
        }

        public SimpleCustomDialogBuilder setPositiveButtonBackground(@DrawableRes int background) {
            positiveButtonBackground = background;
            return self();
        }

        public SimpleCustomDialogBuilder setNegativeButtonBackground(@DrawableRes int background) {
            negativeButtonBackground = background;
            return self();
        }

        public SimpleCustomDialogBuilder setPositiveButtonTextColor(@ColorRes int textColorRes) {
            positiveButtonTextColor = textColorRes;
            return self();
        }

        public SimpleCustomDialogBuilder setNegativeButtonTextColor(@ColorRes int textColorRes) {
            negativeButtonTextColor = textColorRes;
            return self();
        }

        public SimpleCustomDialogBuilder setButtonsOrientation(int orientation) {
            buttonsOrientation = orientation;
            return self();
        }

        @Override
        protected Bundle prepareArguments() {
            // Every key is written even when unset, so readers get 0 for the style ids and -1 for
            // orientation.
            Bundle args = new Bundle();
            args.putInt(ARG_BUTTON_POSITIVE_BACKGROUND, positiveButtonBackground);
            args.putInt(ARG_BUTTON_POSITIVE_TEXT_COLOR, positiveButtonTextColor);
            args.putInt(ARG_BUTTON_NEGATIVE_BACKGROUND, negativeButtonBackground);
            args.putInt(ARG_BUTTON_NEGATIVE_TEXT_COLOR, negativeButtonTextColor);
            args.putInt(ARG_ORIENTATION, buttonsOrientation);
            return args;
        }
    }

    public SimpleCustomDialog() {
        super();
    }

    /**
     * Returns what prepareArguments stored, which is 0 if the matching builder setter was never
     * called.
     */
    @DrawableRes
    protected int getPositiveButtonBackground() {
        return getArguments().getInt(ARG_BUTTON_POSITIVE_BACKGROUND);
    }

    @ColorRes
    protected int getPositiveButtonTextColor() {
        return getArguments().getInt(ARG_BUTTON_POSITIVE_TEXT_COLOR);
    }

    @DrawableRes
    protected int getNegativeButtonBackground() {
        return getArguments().getInt(ARG_BUTTON_NEGATIVE_BACKGROUND);
    }

    @ColorRes
    protected int getNegativeButtonTextColor() {
        return getArguments().getInt(ARG_BUTTON_NEGATIVE_TEXT_COLOR);
    }

    /**
     * Returns -1 when the builder's orientation was never set.
     */
    private int getButtonsOrientation() {
        return getArguments().getInt(ARG_ORIENTATION);
    }

    /**
     * Empty: this dialog adds nothing to the base builder step.
     */
    @Override
    public void onBuild(BaseDialogBuilder builder) {
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Runs the base class's no-argument onCreateDialog before any title, message or listener
        // is read.
        onCreateDialog();
        AlertDialog.Builder builder = new MaterialAlertDialogBuilder(getContext());
        // Orientation goes into the constructor, so it has to be read from the arguments before
        // the view exists.
        SimpleCustomDialogContentView frameView = new SimpleCustomDialogContentView(getContext(), getButtonsOrientation());
        // TextUtils.isEmpty is true for both null and "", so a setter here is called only for text
        // with at least one character.
        if (!TextUtils.isEmpty(getTitle())) {
            frameView.setTitle(getTitle());
        }
        if (!TextUtils.isEmpty(getTitleContentDescription())) {
            frameView.setTitleContentDescription(getTitleContentDescription());
        }
        if (!TextUtils.isEmpty(getMessage())) {
            frameView.setMessage(getMessage());
        }
        if (!TextUtils.isEmpty(getMessageContentDescription())) {
            frameView.setMessageContentDescription(getMessageContentDescription());
        }

        // A button gets text and a click handler only when its label is non-empty; otherwise
        // neither setter is called.
        if (!TextUtils.isEmpty(getNegativeButtonText())) {
            frameView.setNegativeButtonText(getNegativeButtonText());
            frameView.setOnNegativeButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismisses first, then passes mRequestCode to each negative listener; with no
                    // listeners the click only closes the dialog.
                    dismiss();
                    for (INegativeButtonDialogListener listener : getNegativeButtonDialogListeners()) {
                        listener.onNegativeButtonClicked(mRequestCode);
                    }
                }
            });
        }

        if (!TextUtils.isEmpty(getPositiveButtonText())) {
            frameView.setPositiveButtonText(getPositiveButtonText());
            frameView.setOnPositiveButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same order as the negative button: dismiss, then notify each positive
                    // listener with mRequestCode.
                    dismiss();
                    for (IPositiveButtonDialogListener listener : getPositiveButtonDialogListeners()) {
                        listener.onPositiveButtonClicked(mRequestCode);
                    }
                }
            });
        }
        // The custom view is set unconditionally, whatever getCustomDialogView returns.
        frameView.setCustomView(getCustomDialogView());
        // Closing only dismisses; no listener is notified.
        frameView.setOnCloseButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        builder.setView(frameView);

        // show() creates and displays the AlertDialog and returns it as the fragment's dialog.
        return builder.show();
    }

}

/*
 * Shows an alert-style dialog whose body is a RichDialogContentView. It carries an optional title,
 * message, image with a background colour, checkbox, positive and negative buttons, a close button
 * and a custom header. The buttons are laid out with a LinearLayout orientation read from the
 * arguments. The nested builder turns its settings into argument entries, with 0 meaning not set
 * for every resource id. onBuild copies the custom header view, which cannot be put into a bundle,
 * into a field. Button clicks dismiss the dialog and then report the request code to a target
 * fragment or activity implementing the matching interface; the close button only dismisses.
 */
package com.avast.android.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.avast.android.ui.dialogs.builder.BaseDialogBuilder;
import com.avast.android.ui.dialogs.interfaces.ICheckedChangeDialogListener;
import com.avast.android.ui.dialogs.interfaces.INegativeButtonDialogListener;
import com.avast.android.ui.dialogs.interfaces.IPositiveButtonDialogListener;
import com.avast.android.ui.dialogs.view.RichDialogContentView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class RichDialog extends BaseDialogFragment {

    @NonNull
    public static RichDialogBuilder createBuilder(@NonNull Context context, @NonNull FragmentManager fragmentManager) {
        return new RichDialogBuilder(context, fragmentManager, RichDialog.class);
    }

    /**
     * Set only by onBuild and not stored in the arguments; an instance that never received onBuild
     * shows no custom header.
     */
    private View customHeader;

    private int getOrientation() {
        // A missing key reads as 0, which is LinearLayout.HORIZONTAL, while the builder's own
        // default is VERTICAL.
        return getArguments().getInt("orientation");
    }

    private boolean shouldShowCloseButton() {
        // Reads false when the key is missing; the builder's prepareArguments writes it with true
        // as the default.
        return getArguments().getBoolean("show_close_button");
    }

    private void onCheckboxCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // Every change of the checkbox is reported with the request code and the new checked
        // state.
        for (ICheckedChangeDialogListener listener : getCheckedChangeDialogListeners()) {
            listener.onCheckedChanged(mRequestCode, checked);
        }
    }

    protected boolean getCenterText() {
        return getArguments().getBoolean("center_text");
    }

    @Nullable
    protected CharSequence getCheckboxText() {
        return getArguments().getCharSequence("checkbox_text");
    }

    @DrawableRes
    protected int getImage() {
        // This and the following resource getters return 0 when the key is missing, and the dialog
        // treats 0 as no value.
        return getArguments().getInt("image");
    }

    @ColorRes
    protected int getImageBackgroundColorRes() {
        return getArguments().getInt("image_background_color");
    }

    /**
     * The button background and text colour ids follow the same 0-means-unset convention as the
     * image values.
     */
    @DrawableRes
    protected int getNegativeButtonBackground() {
        return getArguments().getInt("button_negative_background");
    }

    @ColorRes
    protected int getNegativeButtonTextColor() {
        return getArguments().getInt("button_negative_text_color");
    }

    @DrawableRes
    protected int getPositiveButtonBackground() {
        return getArguments().getInt("button_positive_background");
    }

    @ColorRes
    protected int getPositiveButtonTextColor() {
        return getArguments().getInt("button_positive_text_color");
    }

    @Override
    public void onBuild(BaseDialogBuilder builder) {
        // Any other builder type passes the instanceof check silently and leaves customHeader
        // null, instead of failing.
        if (builder instanceof RichDialogBuilder) {
            customHeader = ((RichDialogBuilder) builder).getCustomHeaderView();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Sets mRequestCode before any click handler below can report it.
        onCreateDialog();

        // No explicit style is passed here, unlike InAppDialog, which resolves one from its
        // arguments or theme.
        AlertDialog.Builder builder = new MaterialAlertDialogBuilder(requireContext());

        // The orientation is handed to the content view's constructor rather than set afterwards.
        RichDialogContentView richDialogContentView = new RichDialogContentView(getContext(), getOrientation());

        // Unlike InAppDialog, each text here is applied only when non-empty, so null or empty
        // values leave the content view's defaults in place.
        if (!TextUtils.isEmpty(getTitle())) {
            richDialogContentView.setTitle(getTitle());
        }

        if (!TextUtils.isEmpty(getTitleContentDescription())) {
            richDialogContentView.setTitleContentDescription(getTitleContentDescription());
        }

        if (!TextUtils.isEmpty(getMessage())) {
            richDialogContentView.setMessage(getMessage());
        }

        if (!TextUtils.isEmpty(getMessageContentDescription())) {
            richDialogContentView.setMessageContentDescription(getMessageContentDescription());
        }

        if (getCenterText()) {
            richDialogContentView.centerText();
        }

        // Image and background colour are checked independently, so a background colour without an
        // image is still passed on.
        if (getImage() != 0) {
            richDialogContentView.setImage(getImage());
        }

        if (getImageBackgroundColorRes() != 0) {
            richDialogContentView.setImageBackgroundColorRes(getImageBackgroundColorRes());
        }

        // The checkbox text also acts as the switch for the checkbox: without it, neither the text
        // nor the change listener is set.
        if (!TextUtils.isEmpty(getCheckboxText())) {
            richDialogContentView.setCheckboxText(getCheckboxText());
            richDialogContentView.setOnCheckedChangeListener((compoundButton, checked) -> {
                onCheckboxCheckedChanged(compoundButton, checked);
            });
        }

        if (!TextUtils.isEmpty(getNegativeButtonText())) {
            richDialogContentView.setNegativeButtonText(getNegativeButtonText());
            // Negative and positive clicks dismiss first and then notify only the interface
            // listeners; this dialog has no per-builder click listener.
            richDialogContentView.setOnNegativeButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    for (INegativeButtonDialogListener listener : getNegativeButtonDialogListeners()) {
                        listener.onNegativeButtonClicked(mRequestCode);
                    }
                }
            });
        }

        if (!TextUtils.isEmpty(getPositiveButtonText())) {
            richDialogContentView.setPositiveButtonText(getPositiveButtonText());
            richDialogContentView.setOnPositiveButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    for (IPositiveButtonDialogListener listener : getPositiveButtonDialogListeners()) {
                        listener.onPositiveButtonClicked(mRequestCode);
                    }
                }
            });
        }

        // The close listener is attached even when the button is hidden. It only calls dismiss(),
        // which does not go through onCancel, so cancel listeners are not told.
        richDialogContentView.setCloseButtonVisible(shouldShowCloseButton());
        richDialogContentView.setOnCloseButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The same header view instance is kept in the field and handed over again if the dialog
        // is recreated on this fragment.
        if (customHeader != null) {
            richDialogContentView.setCustomHeader(customHeader);
        }

        builder.setView(richDialogContentView);

        // show() creates, displays and returns the dialog used by the fragment.
        return builder.show();
    }

    /**
     * This builder assembles all the needed stuff into arguments to be used by RichDialog (dialog fragment).
     */
    public static class RichDialogBuilder extends BaseDialogBuilder<RichDialogBuilder> {

        /**
         * Defaults to vertical buttons; setButtonsOrientation stores whatever int it receives
         * without checking it.
         */
        private int orientation = LinearLayout.VERTICAL;

        /**
         * Each resource id field starts at 0, which the dialog reads as not set.
         */
        private int imageRes;

        private int imageBackgroundColorRes;

        private int positiveButtonBackgroundRes;

        private int positiveButtonTextColorRes;

        private int negativeButtonBackgroundRes;

        private int negativeButtonTextColorRes;

        /**
         * The close button is shown by default, and centred text is off by default.
         */
        private boolean closeButtonVisible = true;

        private boolean centerTextEnabled = false;

        /**
         * Kept only on the builder and handed to the dialog through onBuild, never through the
         * arguments.
         */
        private View customHeaderView;

        private CharSequence checkboxText;

        public RichDialogBuilder(Context context, FragmentManager fragmentManager, Class<? extends BaseDialogFragment> dialogClass) {
            super(context, fragmentManager, dialogClass);
        }

        public RichDialogBuilder centerText() {
            centerTextEnabled = true;
            return self();
        }

        public View getCustomHeaderView() {
            return customHeaderView;
        }

        @Override
        protected Bundle prepareArguments() {
            // Every builder field except the custom header view is written, so the dialog finds
            // explicit values for each key. A null checkbox text is stored as null and yields no
            // checkbox.
            Bundle args = new Bundle();

            args.putInt("image", imageRes);
            args.putInt("image_background_color", imageBackgroundColorRes);
            args.putInt("button_positive_background", positiveButtonBackgroundRes);
            args.putInt("button_positive_text_color", positiveButtonTextColorRes);
            args.putInt("button_negative_background", negativeButtonBackgroundRes);
            args.putInt("button_negative_text_color", negativeButtonTextColorRes);
            args.putInt("orientation", orientation);
            args.putCharSequence("checkbox_text", checkboxText);
            args.putBoolean("show_close_button", closeButtonVisible);
            args.putBoolean("center_text", centerTextEnabled);

            return args;
        }

        @Override
        protected RichDialogBuilder self() {
            return this;
        }

        /**
         * Sets orientation for positive and negative buttons.
         *
         * @param orientation Can be either {@code android.widget.LinearLayout.HORIZONTAL} or {@code android.widget.LinearLayout.VERTICAL}
         */
        public RichDialogBuilder setButtonsOrientation(int orientation) {
            this.orientation = orientation;
            return self();
        }

        /**
         * Sets checkbox text. If this is specified, view will show checkbox.
         * You also should ensure you'll receive it's changes via ICheckedChangeDialogListener.
         */
        public RichDialogBuilder setCheckboxText(@NonNull CharSequence checkboxText) {
            this.checkboxText = checkboxText;
            return self();
        }

        /**
         * Defines, if close button is visible or not.
         *
         * @param show Set this to false, if you want to hide close button.
         */
        public RichDialogBuilder setCloseButtonVisible(boolean show) {
            closeButtonVisible = show;
            return self();
        }

        /**
         * If you want to have more flexible area above message, you can provide your own header view here.
         */
        public RichDialogBuilder setCustomHeaderView(@NonNull View customHeaderView) {
            this.customHeaderView = customHeaderView;
            return self();
        }

        /**
         * Set image.
         */
        public RichDialogBuilder setImage(@DrawableRes int imageRes) {
            this.imageRes = imageRes;
            return self();
        }

        /**
         * If you provide image, this is a color which will be used for it's background.
         *
         * @param imageBackgroundColorRes Color resource id for image background color.
         */
        public RichDialogBuilder setImageBackgroundColor(@ColorRes int imageBackgroundColorRes) {
            this.imageBackgroundColorRes = imageBackgroundColorRes;
            return self();
        }

        /**
         * Set this drawable, if you want to change dialog's negative button background.
         */
        public RichDialogBuilder setNegativeButtonBackground(@DrawableRes int resId) {
            negativeButtonBackgroundRes = resId;
            return self();
        }

        /**
         * Set this color, if you want to change dialog's negative button text color.
         */
        public RichDialogBuilder setNegativeButtonTextColor(@ColorRes int resId) {
            negativeButtonTextColorRes = resId;
            return self();
        }

        /**
         * Set this drawable, if you want to change dialog's positive button background.
         */
        public RichDialogBuilder setPositiveButtonBackground(@DrawableRes int resId) {
            positiveButtonBackgroundRes = resId;
            return self();
        }

        /**
         * Set this color, if you want to change dialog's positive button text color.
         */
        public RichDialogBuilder setPositiveButtonTextColor(@ColorRes int resId) {
            positiveButtonTextColorRes = resId;
            return self();
        }

        /**
         * Sets checkbox text. If this is specified, view will show checkbox.
         * You also should ensure you'll receive it's changes via ICheckedChangeDialogListener.
         */
        public RichDialogBuilder setCheckboxText(@StringRes int checkboxTextRes) {
            // Resolved to text once, at call time; the stored value is the string, not the
            // resource id.
            checkboxText = mContext.getString(checkboxTextRes);
            return self();
        }
    }
}

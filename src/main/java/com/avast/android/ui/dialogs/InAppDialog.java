/*
 * Shows an alert-style dialog whose body is an InAppDialogContentView filled from the fragment
 * arguments: title, message, their accessibility descriptions, up to three buttons, a
 * button-container orientation and an optional custom view. The nested builder writes the neutral
 * text, style and orientation into the arguments. onBuild copies into fields the objects that
 * cannot go into a bundle: the custom view and two optional click listeners. Each button click
 * dismisses the dialog first and then reports the request code. It goes either to the explicit
 * listener from the builder or to whichever target fragment or activity implements the matching
 * interface.
 */
package com.avast.android.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.avast.android.ui.R;
import com.avast.android.ui.dialogs.builder.BaseDialogBuilder;
import com.avast.android.ui.dialogs.interfaces.INegativeButtonDialogListener;
import com.avast.android.ui.dialogs.interfaces.INeutralButtonDialogListener;
import com.avast.android.ui.dialogs.interfaces.IPositiveButtonDialogListener;
import com.avast.android.ui.dialogs.view.InAppDialogContentView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.List;

public class InAppDialog extends BaseDialogFragment {

    @NonNull
    public static InAppDialogBuilder createBuilder(@NonNull Context context, @NonNull FragmentManager fragmentManager) {
        return new InAppDialogBuilder(context, fragmentManager, InAppDialog.class);
    }

    public enum Orientation {
        DEFAULT, HORIZONTAL, VERTICAL
    }

    /**
     * customView, positiveButtonListener and negativeButtonListener are set only by onBuild and
     * are not kept in the arguments. An instance that never received onBuild keeps them null and
     * relies on the interface listeners and custom-view listeners instead.
     */
    private View customView;
    private IPositiveButtonDialogListener positiveButtonListener;
    private INegativeButtonDialogListener negativeButtonListener;

    /**
     * Dismissal happens before the callback in both branches. An explicit listener replaces the
     * interface lookup completely, so a target fragment or activity implementing
     * INegativeButtonDialogListener is not told about the click when one was set.
     */
    private void onNegativeButtonPressed(View v) {
        if (negativeButtonListener != null) {
            dismiss();
            negativeButtonListener.onNegativeButtonClicked(mRequestCode);
        } else {
            dismiss();
            for (INegativeButtonDialogListener listener : getNegativeButtonDialogListeners()) {
                listener.onNegativeButtonClicked(mRequestCode);
            }
        }
    }

    /**
     * Has no explicit-listener override; only a target fragment or activity implementing
     * INeutralButtonDialogListener is notified, after the dialog is dismissed.
     */
    private void onNeutralButtonPressed(View v) {
        dismiss();
        for (INeutralButtonDialogListener listener : getNeutralButtonDialogListeners()) {
            listener.onNeutralButtonClicked(mRequestCode);
        }
    }

    /**
     * Mirrors the negative handler: the builder's positive listener, when present, is the only one
     * notified.
     */
    private void onPositiveButtonPressed(View v) {
        if (positiveButtonListener != null) {
            dismiss();
            positiveButtonListener.onPositiveButtonClicked(mRequestCode);
        } else {
            dismiss();
            for (IPositiveButtonDialogListener listener : getPositiveButtonDialogListeners()) {
                listener.onPositiveButtonClicked(mRequestCode);
            }
        }
    }

    protected Orientation getButtonsContainerOrientation() {
        // The orientation is stored as an enum ordinal, so the mapping depends on declaration
        // order. A stored 2 gives VERTICAL and 1 gives HORIZONTAL; a missing key or any other
        // number gives DEFAULT. Reordering the enum constants would change how existing arguments
        // are read.
        int value = getArguments().getInt("buttons_container_orientation", Orientation.DEFAULT.ordinal());
        if (value == Orientation.HORIZONTAL.ordinal()) {
            return Orientation.HORIZONTAL;
        }

        if (value == Orientation.VERTICAL.ordinal()) {
            return Orientation.VERTICAL;
        }

        return Orientation.DEFAULT;
    }

    @NonNull
    protected List<INeutralButtonDialogListener> getNeutralButtonDialogListeners() {
        return getDialogListeners(INeutralButtonDialogListener.class);
    }

    @Nullable
    protected CharSequence getNeutralButtonText() {
        return getArguments().getCharSequence("neutral_button");
    }

    protected int getStyle() {
        // 0 means no style was chosen in the builder, and onCreateDialog then falls back to the
        // theme attribute.
        return getArguments().getInt("style", 0);
    }

    @Override
    public void onBuild(BaseDialogBuilder builder) {
        // The cast requires that this fragment was built by an InAppDialogBuilder; any other
        // builder type throws ClassCastException here.
        final InAppDialogBuilder inAppDialogBuilder = (InAppDialogBuilder) builder;
        customView = inAppDialogBuilder.getCustomView();
        positiveButtonListener = inAppDialogBuilder.getPositiveButtonListener();
        negativeButtonListener = inAppDialogBuilder.getNegativeButtonListener();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Resolves mRequestCode before any button handler can run and report it.
        onCreateDialog();

        int style = getStyle();
        // Style precedence: an explicit style from the arguments first, then the
        // uiInAppDialogStyle attribute of this fragment's theme, then R.style.UI_Dialog as the
        // fallback inside resolveStyleFromAttr.
        if (style == 0) {
            style = resolveStyleFromAttr(getContext(), getTheme(), R.attr.uiInAppDialogStyle);
        }
        AlertDialog.Builder builder = new MaterialAlertDialogBuilder(getContext(), style);

        InAppDialogContentView inAppDialogContentView = new InAppDialogContentView(getContext());
        // Title and message are passed on even when null or empty; only the descriptions and
        // buttons below are guarded with TextUtils.isEmpty.
        inAppDialogContentView.setTitle(getTitle());

        if (!TextUtils.isEmpty(getTitleContentDescription())) {
            inAppDialogContentView.setTitleContentDescription(getTitleContentDescription());
        }

        inAppDialogContentView.setMessage(getMessage());

        if (!TextUtils.isEmpty(getMessageContentDescription())) {
            inAppDialogContentView.setMessageContentDescription(getMessageContentDescription());
        }

        // A button is added only when its text is neither null nor empty, so each of the three
        // buttons is independently optional.
        if (!TextUtils.isEmpty(getPositiveButtonText())) {
            inAppDialogContentView.setPositiveButton(getPositiveButtonText(), v -> onPositiveButtonPressed(v));
        }

        if (!TextUtils.isEmpty(getNegativeButtonText())) {
            inAppDialogContentView.setNegativeButton(getNegativeButtonText(), v -> onNegativeButtonPressed(v));
        }

        if (!TextUtils.isEmpty(getNeutralButtonText())) {
            inAppDialogContentView.setNeutralButton(getNeutralButtonText(), v -> onNeutralButtonPressed(v));
        }

        inAppDialogContentView.setButtonsContainerOrientation(getButtonsContainerOrientation());

        // Custom view can be provided explicitly or it can be retrieved from custom view listeners.
        if (customView == null) {
            // The view obtained from listeners is stored in the field, so a later onCreateDialog
            // call on this instance reuses it instead of asking the listeners again.
            customView = getCustomDialogView();
        }

        if (customView != null) {
            inAppDialogContentView.setCustomView(customView);
        }

        builder.setView(inAppDialogContentView);

        // show() both creates and displays the AlertDialog, and the returned dialog becomes this
        // fragment's dialog.
        return builder.show();
    }

    private int resolveStyleFromAttr(Context context, int themeRes, int styleAttr){
        // Looks up styleAttr within the style themeRes, resolved against the context's theme. When
        // the attribute has no resource value, getResourceId returns R.style.UI_Dialog. The
        // TypedArray is recycled only after the id has been read out.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(themeRes, new int[]{styleAttr});
        int result = typedArray.getResourceId(0, R.style.UI_Dialog);
        typedArray.recycle();

        return result;
    }

    /**
     * This builder assembles all the needed stuff into arguments to be used by InAppDialog (dialog fragment).
     */
    public static class InAppDialogBuilder extends BaseDialogBuilder<InAppDialogBuilder> {

        private CharSequence neutralButtonText;

        private INegativeButtonDialogListener negativeButtonListener;

        private IPositiveButtonDialogListener positiveButtonListener;

        /**
         * Left at 0 unless setStyle is called, which the dialog reads as a request to resolve the
         * style from the theme.
         */
        private int style;

        /**
         * With this default, prepareArguments writes ordinal 0 unless the orientation is changed.
         */
        private Orientation buttonsContainerOrientation = Orientation.DEFAULT;

        public InAppDialogBuilder(Context context, FragmentManager fragmentManager, Class<? extends BaseDialogFragment> dialogClass) {
            super(context, fragmentManager, dialogClass);
        }

        @Override
        protected Bundle prepareArguments() {
            // Only the builder-specific values are written here. A null neutral text is stored as
            // null, and the dialog then shows no neutral button. The orientation is saved as its
            // ordinal for getButtonsContainerOrientation to decode.
            Bundle args = new Bundle();

            args.putCharSequence("neutral_button", neutralButtonText);
            args.putInt("style", style);
            args.putInt("buttons_container_orientation", buttonsContainerOrientation.ordinal());

            return args;
        }

        @Override
        protected InAppDialogBuilder self() {
            return this;
        }

        @Nullable
        INegativeButtonDialogListener getNegativeButtonListener() {
            return negativeButtonListener;
        }

        @Nullable
        IPositiveButtonDialogListener getPositiveButtonListener() {
            return positiveButtonListener;
        }

        /**
         * Sets orientation of buttons container.
         *
         * @param buttonsOrientation Orientation of the buttons container.
         */
        public InAppDialogBuilder setButtonsContainerOrientation(Orientation buttonsOrientation) {
            this.buttonsContainerOrientation = buttonsOrientation;
            return self();
        }

        /**
         * When set, this listener is used instead of the regular listener interfaces.
         *
         * @param negativeButtonListener Listener will be informed about negative button clicking.
         */
        public InAppDialogBuilder setNegativeButtonListener(@NonNull INegativeButtonDialogListener negativeButtonListener) {
            this.negativeButtonListener = negativeButtonListener;
            return self();
        }

        /**
         * Sets text of the neutral button.
         */
        public InAppDialogBuilder setNeutralButtonText(@StringRes int neutralButtonTextRes) {
            // The string is resolved from the resource once, at call time, and the text itself is
            // stored rather than the resource id.
            this.neutralButtonText = mContext.getString(neutralButtonTextRes);
            return self();
        }

        /**
         * When set, this listener is used instead of the regular listener interfaces.
         *
         * @param positiveButtonListener Listener will be informed about positive button clicking.
         */
        public InAppDialogBuilder setPositiveButtonListener(@NonNull IPositiveButtonDialogListener positiveButtonListener) {
            this.positiveButtonListener = positiveButtonListener;
            return self();
        }

        /**
         * Set style resource id for your custom appearance.
         *
         * @param style Resource id of your custom style.
         */
        public InAppDialogBuilder setStyle(@StyleRes int style) {
            this.style = style;
            return self();
        }

        /**
         * Sets text of the neutral button.
         */
        public InAppDialogBuilder setNeutralButtonText(@NonNull CharSequence neutralButtonText) {
            this.neutralButtonText = neutralButtonText;
            return self();
        }
    }
}

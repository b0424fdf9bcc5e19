/*
 * Shows a custom view inside a Material bottom sheet, wrapped in a NestedScrollView so tall
 * content can scroll. After the view is laid out, the sheet's peek height is capped at a third of
 * the display height and its full height at half, or set to the content's measured height when
 * that is smaller. The builder adds no arguments of its own.
 */
package com.avast.android.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;

import com.avast.android.ui.dialogs.BaseDialogFragment;
import com.avast.android.ui.dialogs.builder.BaseDialogBuilder;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class BottomSheetDialog extends BaseDialogFragment {

    private View scrollView;

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context, fragmentManager, BottomSheetDialog.class);
    }

    /**
     * Must run after layout, hence the post in setupDialog. Example: on an 1800px display with
     * 1000px of content, the peek is 600 and the height 900.
     */
    private void adjustSheetHeight() {
        final int measuredHeight = scrollView.getMeasuredHeight();
        final int deviceHeight = getResources().getDisplayMetrics().heightPixels;

        // The scroll view's parent is the sheet view that BottomSheetBehavior is attached to.
        View bottomSheet = ((View) scrollView.getParent());
        BottomSheetBehavior.from(bottomSheet).setPeekHeight(Math.min(measuredHeight, deviceHeight / 3));

        ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
        layoutParams.height = Math.min(measuredHeight, deviceHeight / 2);
        bottomSheet.setLayoutParams(layoutParams);
    }

    @Override
    public void onBuild(BaseDialogBuilder builder) {

    }

    @Override
    @NonNull
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Calls the no-argument onCreateDialog() declared by BaseDialogFragment
        onCreateDialog();

        // The Material BottomSheetDialog shares this class's simple name, hence the fully
        // qualified name.
        return new com.google.android.material.bottomsheet.BottomSheetDialog(getContext(), getTheme());
    }

    @Override
    public void setupDialog(@NonNull Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        View customView = getCustomDialogView();

        NestedScrollView scrollView = new NestedScrollView(getContext());
        scrollView.addView(customView);

        dialog.setContentView(scrollView);

        this.scrollView = scrollView;
        // Posted so the height adjustment runs only after the scroll view has been measured.
        this.scrollView.post(this::adjustSheetHeight);
    }

    public static class Builder extends BaseDialogBuilder<Builder> {

        public Builder(Context context, FragmentManager fragmentManager, Class<? extends BaseDialogFragment> dialogFragmentClass) {
            super(context, fragmentManager, dialogFragmentClass);
        }

        @Override
        protected Builder self() {
            return this;
        }

        @Override
        protected Bundle prepareArguments() {
            return new Bundle();
        }
    }
}

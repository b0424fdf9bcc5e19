/*
 * Header row that hosts a SwitchCompat in the inherited switch container and implements Checkable.
 * The four-argument constructor, which every other constructor chains to, creates the switch and
 * wraps it in a CompoundRowDelegate. From then on the checked state, click listeners, toggling and
 * the enabled state all go through that delegate. The checked flag survives recreation through
 * this class's own SavedState, while saving and restoring the child views is suppressed.
 */
package com.avast.android.ui.view.list;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.avast.android.ui.R;

/**
 * Header row with a SwitchCompat in the switch container, exposing Checkable through the shared
 * CompoundRowDelegate.
 */
public class HeaderRowSwitch extends HeaderRow implements Checkable {

    /**
     * Assigned only in the four-argument constructor, after the superclass constructor returns;
     * every method that uses it relies on that.
     */
    private CompoundRowDelegate<HeaderRowSwitch> compoundHelper;

    public HeaderRowSwitch(Context context) {
        this(context, null);
    }

    public HeaderRowSwitch(Context context, AttributeSet attrs) {
        // Uses the switch-header default style attribute.
        this(context, attrs, R.attr.uiListHeaderRowSwitchStyle);
    }

    public HeaderRowSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        // Unlike HeaderRow, also supplies a default style resource, so the switch header style
        // applies when the theme does not set the attribute.
        this(context, attrs, defStyleAttr, R.style.UI_View_List_HeaderRowSwitch);
    }

    public HeaderRowSwitch(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        final CompoundButton compoundButton = new SwitchCompat(context);
        // Needs mSwitchContainer to be bound already, since the delegate receives that container
        // as the place to put the switch.
        compoundHelper = new CompoundRowDelegate<>(this, compoundButton, mSwitchContainer);
        addCompoundButton(context);
    }

    /**
     * Inits compound button and adds it into layout
     */
    private void addCompoundButton(Context context) {
        final FrameLayout.LayoutParams layoutParams = createCompoundButtonLayoutParams(context);
        compoundHelper.addToContainer(context, layoutParams);
        // Runs after the switch is added; the visible switch container makes updateEndMargin hide
        // the end spacer.
        updateEndMargin();
    }

    private FrameLayout.LayoutParams createCompoundButtonLayoutParams(Context context) {
        final int grid_3 = context.getResources().getDimensionPixelSize(R.dimen.grid_3);
        final int grid_2 = context.getResources().getDimensionPixelSize(R.dimen.grid_2);

        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Pins the switch to the end of the container and centres it vertically.
        layoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        // Sets left grid_2, top grid_3, right grid_3 and bottom grid_3; the start and end setters
        // below then give grid_2 on the start side and grid_3 on the end side in either layout
        // direction.
        layoutParams.setMargins(grid_2, grid_3, grid_3, grid_3);
        layoutParams.setMarginStart(grid_2);
        layoutParams.setMarginEnd(grid_3);

        return layoutParams;
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        /*
           super.dispatchRestoreInstanceState(container) would call the same method on all the
           children including the compound button. The checked state is restored from this
           view's own saved state, so only this View is restored here.
        */
        dispatchThawSelfOnly(container);
    }

    /**
     * Mirrors the restore override: the switch's own state never enters the container, so the
     * checked value comes only from SavedState.
     */
    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        dispatchFreezeSelfOnly(container);
    }

    /**
     * Answers from the delegate, because setOnClickListener stores the listener there rather than
     * on the View.
     */
    @Override
    public boolean hasOnClickListeners() {
        return compoundHelper.hasClickListener();
    }

    @Override
    protected void initViews(Context context) {
        super.initViews(context);

        // Rebinds the container by the same id HeaderRow uses, then shows it in place of any
        // secondary action.
        mSwitchContainer = findViewById(R.id.header_row_switch_container);
        showSwitchContainer();
    }

    @Override
    public boolean isChecked() {
        return compoundHelper.isChecked();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        final SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // Uses setChecked, not setCheckedWithoutListener, to reapply the saved value once the
        // superclass state has been restored.
        setChecked(SavedState.getChecked(ss));
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState ss = new SavedState(superState);

        // Stores the current delegate state in this class's own SavedState, which wraps the
        // superclass state.
        SavedState.setChecked(ss, isChecked());
        return ss;
    }

    @Override
    public boolean performClick() {
        return compoundHelper.performClick();
    }

    @Override
    public void setChecked(boolean checked) {
        compoundHelper.setChecked(checked);
    }

    /**
     * Changes the checked state of this button without triggering the ICheckedChangeListener.
     *
     */
    public void setCheckedWithoutListener(boolean checked) {
        compoundHelper.setCheckedSilently(checked);
    }

    /**
     * WARNING: Use carefully, it mean that compoundButton can be unchecked by user
     * This method doesn't change check status of compound button.
     * <p>
     * Sets compound button state for multi-step operations. When set action row should be clickable and focusable
     * compoundbutton should still be enabled.
     */
    protected void setCompoundButtonActive(boolean active) {
        // Protected here, while CompoundRow exposes the same operation publicly.
        compoundHelper.setClickableAndFocusable(active);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The superclass call runs first, which also toggles the switch container, before the
        // delegate updates the switch itself.
        compoundHelper.setEnabledState(enabled);
    }

    /**
     * Takes a raw listener type and passes it to the delegate unchanged.
     */
    public void setOnCheckedChangeListener(@Nullable ICheckedChangeListener listener) {
        compoundHelper.setCheckedChangeListener(listener);
    }

    /**
     * Register a callback to be invoked when Row is clicked.
     *
     */
    @Override
    public void setOnClickListener(@Nullable View.OnClickListener listener) {
        compoundHelper.setClickListener(listener);
    }

    /**
     * Null-checks the secondary action container before hiding it; the switch container is
     * dereferenced directly.
     */
    private void showSwitchContainer() {
        if (mSecondaryActionContainer != null) {
            mSecondaryActionContainer.setVisibility(GONE);
        }
        mSwitchContainer.setVisibility(VISIBLE);
    }

    @Override
    public String toString() {
        // The null checks let toString run before the views are bound, but isChecked still needs
        // the delegate.
        final String headerTitle = mTitle != null ? mTitle.getText().toString() : "";
        final String headerSubtitle = mSubtitle != null ? mSubtitle.getText().toString() : "";
        return "HeaderRowSwitch{" +
                "mTitle='" + headerTitle + '\'' +
                " mSubtitle='" + headerSubtitle + '\'' +
                ", isChecked=" + isChecked() +
                '}';
    }

    @Override
    public void toggle() {
        // Toggling goes through the delegate, so it uses the same path as clicks and setChecked.
        compoundHelper.toggle();
    }

    /**
     * Class for managing state storing/restoring.
     */
    private static class SavedState extends BaseSavedState {
        /**
         * The only value this class adds to the superclass state.
         */
        private boolean checked;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel in) {
            super(in);
            // Reads the int written by writeToParcel: 1 becomes true and any other value false.
            checked = (in.readInt() == 1);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            // Written after the superclass data, in the same order the Parcel constructor reads it
            // back.
            out.writeInt(checked ? 1 : 0);
        }

        /**
         * Required for Parcelable; it rebuilds the state through the Parcel constructor.
         */
        public static final Creator<SavedState> CREATOR
                = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        static boolean getChecked(SavedState p) {
            return p.checked;
        }

        static void setChecked(SavedState p, boolean checked) {
            p.checked = checked;
        }
    }
}

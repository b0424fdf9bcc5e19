package com.avast.android.ui.view.list;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.avast.android.ui.R;

/**
 * Base compound row implementation without a specific compound button. Use one of child classes for specific
 * compound row type
 */
public abstract class CompoundRow extends ActionRow implements Checkable {

    /**
     * Created in initViews, so it is null until the superclass constructor has run initViews.
     * Anything that calls into it earlier would fail.
     */
    private CompoundRowDelegate<CompoundRow> compoundHelper;

    public CompoundRow(Context context) {
        this(context, null);
    }

    public CompoundRow(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.uiListRowStyle);
    }

    public CompoundRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CompoundRow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     *  Initializes the compound button and adds it into the layout
     */
    protected void addCompoundButton(Context context) {
        final FrameLayout.LayoutParams layoutParams = generateCompoundButtonLayoutParams(context);
        compoundHelper.addToContainer(context, layoutParams);
        updateEndMargin();
    }

    /**
     * Paired with dispatchSaveInstanceState below. Saving and restoring must both skip children,
     * or the compound button would restore its own state over the one set in
     * onRestoreInstanceState.
     */
    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        /*
            super.dispatchRestoreInstanceState(container) would call the same method on all the
            children including the compound button. The checked state is restored from this
            view's own saved state, so only this View is restored here.
        */
        dispatchThawSelfOnly(container);
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        super.dispatchFreezeSelfOnly(container);
    }

    /**
     *  Creates the layout parameters for the compound button.
     */
    protected FrameLayout.LayoutParams generateCompoundButtonLayoutParams(Context context) {
        final Resources res = context.getResources();
        // Example: for a SwitchCompat the start margin is grid_2 and the other margins are grid_3.
        // For any other button, all margins are grid_3.
        final int grid_3 = res.getDimensionPixelSize(R.dimen.grid_3);
        final int grid_2 = compoundHelper.getCompoundButton() instanceof SwitchCompat
                ? res.getDimensionPixelSize(R.dimen.grid_2) : grid_3;
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        // Multi-line rows pin the button to the top and add grid_3 above and below; single-line
        // rows centre it with no vertical margin.
        layoutParams.gravity = isRowMultiLine() ? Gravity.TOP : Gravity.CENTER_VERTICAL;
        layoutParams.setMargins(grid_2, isRowMultiLine() ? grid_3 : 0,
                grid_3, isRowMultiLine() ? grid_3 : 0);
        // The relative start and end margins are set again so they win over the left and right
        // values in RTL layouts.
        layoutParams.setMarginStart(grid_2);
        layoutParams.setMarginEnd(grid_3);

        return layoutParams;
    }

    /**
     * Gets the compound button embedded in the right side of the view.
     *
     * @return the compound button embedded in the right side of the view.
     *
     */
    public CompoundButton getCompoundButton() {
        return compoundHelper.getCompoundButton();
    }

    /**
     * Reports the listener held by the helper, because setOnClickListener stores listeners there
     * and not in View.
     */
    @Override
    public boolean hasOnClickListeners() {
        return compoundHelper.hasClickListener();
    }

    @Override
    protected void initFromAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        super.initFromAttributes(context, attrs, defStyleAttr);

        // Must run after super.initFromAttributes. It relies on initViews having already created
        // compoundHelper.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CompoundRow, defStyleAttr, 0);

        // A boolean resource reference is resolved explicitly; otherwise the literal value is
        // read. Either way the initial state does not fire the listener.
        int checkedResId = a.getResourceId(R.styleable.CompoundRow_uiListRowChecked, 0);
        if (checkedResId != 0) {
            setCheckedWithoutListener(context.getResources().getBoolean(checkedResId));
        } else {
            setCheckedWithoutListener(a.getBoolean(R.styleable.CompoundRow_uiListRowChecked, false));
        }

        int cbDescriptionResId = a.getResourceId(R.styleable.CompoundRow_uiListRowCompoundButtonContentDescription, 0);
        if (cbDescriptionResId != 0) {
            setCompoundButtonContentDescription(context.getString(cbDescriptionResId));
        } else {
            setCompoundButtonContentDescription(a.getString(R.styleable.CompoundRow_uiListRowCompoundButtonContentDescription));
        }

        // If this is true, the helper activates the row while it is checked.
        setCheckedHighlight(a.getBoolean(R.styleable.CompoundRow_uiListRowCheckedHighlight, false));

        a.recycle();
    }

    @Override
    protected void initViews(Context context) {
        super.initViews(context);

        // The button is created by the subclass and placed into mMiddleActionContainer. This must
        // happen before addCompoundButton, which reads the helper.
        compoundHelper = new CompoundRowDelegate<>(this, prepareCompoundButton(context),
                mMiddleActionContainer);
        addCompoundButton(context);
    }

    protected abstract CompoundButton prepareCompoundButton(Context context);

    @Override
    public boolean isChecked() {
        return compoundHelper.isChecked();
    }

    void setCheckedHighlight(boolean shouldActivateOnChecked) {
        compoundHelper.setActivateOnCheck(shouldActivateOnChecked);
    }

    /**
     * Package-private hook that sets the helper's user listener, as distinct from
     * setOnCheckedChangeListener.
     */
    void setCheckedChangeListenerInternal(@Nullable ICheckedChangeListener<CompoundRow> listener) {
        compoundHelper.setUserCheckedChangeListener(listener);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast assumes the state came from onSaveInstanceState below; any other Parcelable
        // throws ClassCastException.
        final SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // Goes through setChecked, not the silent variant, so a restore can notify the listener.
        setChecked(SavedState.getChecked(ss));
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState ss = new SavedState(superState);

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
     * Changes the checked state of this button without triggering the
     * ICheckedChangeListener.
     *
     */
    public void setCheckedWithoutListener(boolean checked) {
        compoundHelper.setCheckedSilently(checked);
    }

    /**
     * WARNING: Use carefully, it mean that compoundButton can be unchecked by user
     * This method doesn't change check status of compound button.
     *
     * Sets compound button state for multi-step operations. When set action row should be clickable and focusable
     * compoundbutton should still be enabled.
     */
    public void setCompoundButtonActive(boolean active) {
        compoundHelper.setClickableAndFocusable(active);
    }

    /**
     * Sets the specified content description to the compound button.
     *
     * @param compoundButtonContentDescription the description of the compound button
     */
    public void setCompoundButtonContentDescription(@Nullable CharSequence compoundButtonContentDescription) {
        compoundHelper.setDescription(compoundButtonContentDescription);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        compoundHelper.setEnabledState(enabled);
    }

    /**
     * Registers a callback to be invoked when the checked state of the row changes.
     *
     * @param listener the callback that will run
     */
    public void setOnCheckedChangeListener(@Nullable ICheckedChangeListener<CompoundRow> listener) {
        compoundHelper.setCheckedChangeListener(listener);
    }

    /**
     * Register a callback to be invoked when Row is clicked.
     *
     * @param listener the OnClickListener
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener listener) {
        compoundHelper.setClickListener(listener);
    }

    @Override
    public void toggle() {
        compoundHelper.toggle();
    }

    /**
     * Class for managing state storing/restoring.
     *
     */
    private static class SavedState extends BaseSavedState {
        private boolean checked;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel in) {
            super(in);
            // Must read in the same order writeToParcel writes: the super state first, then one
            // int where 1 means checked.
            checked = (in.readInt() == 1);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(checked ? 1 : 0);
        }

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

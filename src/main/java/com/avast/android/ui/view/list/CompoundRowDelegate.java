package com.avast.android.ui.view.list;

import android.content.Context;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.avast.android.ui.R;

/**
 * Reusable class for all CompoundRow based views that encapsulates their shared behavior:
 * <ul>
 * <li>Keeping CompoundButtons and outer containers
 * in sync, while also making sure the CompoundButtons are not clickable and not focusable.</li>
 * <li>Adding compound buttons and intercepting listeners to their container.</li>
 * <li>Keeping track of the click listener and the internal and external checked change listeners of rows.</li>
 * <li>Notifying listeners of changed state, while also tracking and deduplicating notifications.</li>
 * <li>Toggling state of rows taking into consideration nature of CompoundButtons and preventing double notifications.</li>
 * <li>All of the methods required to implement Checkable are also implemented here.</li>
 * </ul>
 * @param <T> BaseRow
 */
class CompoundRowDelegate<T extends BaseRow> {

    private final T mRow;
    private final CompoundButton mCompoundButton;
    private final ViewGroup mContainer;

    private boolean mChecked;
    private boolean mSilent;
    private boolean mNotifying;
    private boolean mActivateOnCheck;

    @Nullable
    private View.OnClickListener mClickListener;
    @Nullable
    private ICheckedChangeListener<T> mCheckedChangeListener;
    @Nullable
    private ICheckedChangeListener<T> mUserCheckedChangeListener;

    CompoundRowDelegate(T row, CompoundButton compoundButton, ViewGroup container) {
        mRow = row;
        mCompoundButton = compoundButton;
        mContainer = container;
    }

    private void initView(@NonNull Context context, @NonNull View.OnClickListener clickListener) {
        // Make sure the compound button doesn't steal focus
        mCompoundButton.setFocusable(false);
        mCompoundButton.setClickable(false);

        // The whole container, with a minimum size, handles clicks instead of the compound button.
        mContainer.setMinimumWidth(context.getResources().getDimensionPixelSize(R.dimen.grid_12));
        mContainer.setMinimumHeight(context.getResources().getDimensionPixelSize(R.dimen.grid_12));
        mContainer.setOnClickListener(clickListener);
    }

    /**
     * Clicks on a disabled row are ignored, so the checked state only changes while the row is
     * enabled.
     */
    private void onRowClick(View view) {
        if (mRow.isEnabled()) {
            toggle();
        }
    }

    /**
     * Add compound button to the container with provided LayoutParams.
     */
    void addToContainer(Context context, FrameLayout.LayoutParams flp) {
        mCompoundButton.setId(R.id.compound_row_compound_button);

        // The container click goes through onRowClick, which toggles the row instead of the
        // compound button handling the touch itself.
        initView(context, CompoundRowDelegate.this::onRowClick);
        // The container starts not clickable and not focusable; setClickListener turns both on
        // once a non-null listener is set.
        setClickableAndFocusable(false);

        // Add compound button to the container view
        mContainer.addView(mCompoundButton, flp);
    }

    CompoundButton getCompoundButton() {
        return mCompoundButton;
    }

    boolean hasClickListener() {
        return mClickListener != null;
    }

    /**
     * @see Checkable
     */
    boolean isChecked() {
        return mChecked;
    }

    /**
     * With a click listener the row reports the click as handled and does not toggle; without one
     * it toggles and returns false. The accessibility click event is sent in both cases.
     */
    boolean performClick() {
        final boolean handled;
        if (mClickListener != null) {
            mRow.playSoundEffect(SoundEffectConstants.CLICK);
            mClickListener.onClick(mRow);
            handled = true;
        } else {
            toggle();
            handled = false;
        }

        mRow.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
        return handled;
    }

    /**
     * @see Checkable
     */
    void setChecked(boolean checked) {
        // Setting the same value again is a no-op, so listeners are never notified without a real
        // change.
        if (mChecked != checked) {
            mChecked = checked;
            mCompoundButton.setChecked(checked);

            if (mActivateOnCheck) {
                mRow.setActivated(checked);
            }

            // Guards against re-entry: if a listener calls setChecked again, the state and
            // compound button update but no second round of notifications is sent.
            if (!mNotifying) {
                mNotifying = true;
                // A silent change skips only the internal listener; the user listener is still
                // notified.
                if (!mSilent && mCheckedChangeListener != null) {
                    mCheckedChangeListener.onCheckedChanged(mRow, checked);
                }
                if (mUserCheckedChangeListener != null) {
                    mUserCheckedChangeListener.onCheckedChanged(mRow, checked);
                }
                mNotifying = false;
            }
        }
    }

    /**
     * The silent flag is set only for the length of this single setChecked call.
     */
    void setCheckedSilently(boolean checked) {
        mSilent = true;
        setChecked(checked);
        mSilent = false;
    }

    /**
     * Set clickable and focusable state of Row by setting container to be clickable and focusable.
     * Compound button will always stay NOT clickable and NOT focusable.
     */
    void setClickableAndFocusable(boolean clickable) {
        mContainer.setClickable(clickable);
        mContainer.setFocusable(clickable);
    }

    void setDescription(@Nullable CharSequence text) {
        mCompoundButton.setContentDescription(text);
    }

    void setEnabledState(boolean enable) {
        mContainer.setEnabled(enable);
        mCompoundButton.setEnabled(enable);
    }

    public void setActivateOnCheck(boolean activate) {
        mActivateOnCheck = activate;
    }

    /**
     * Set listener for checked state change. Allows separating of internal and external listeners.
     */
    void setCheckedChangeListener(@Nullable ICheckedChangeListener<T> listener) {
        mCheckedChangeListener = listener;
    }

    void setUserCheckedChangeListener(@Nullable ICheckedChangeListener<T> listener) {
        mUserCheckedChangeListener = listener;
    }

    /**
     * Passing null keeps the row itself clickable but makes the container neither clickable nor
     * focusable.
     */
    void setClickListener(@Nullable View.OnClickListener listener) {
        if (!mRow.isClickable()) {
            mRow.setClickable(true);
        }
        mClickListener = listener;
        setClickableAndFocusable(listener != null);
    }

    void toggle() {
        // If the row is already checked radio button shouldn't be unchecked.
        if (mRow instanceof RadioButtonRow && mChecked) {
            return;
        }

        setChecked(!mChecked);
    }

}

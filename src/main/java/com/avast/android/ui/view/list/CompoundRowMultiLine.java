/*
 * Deprecated abstract CompoundRow whose only change is reporting itself as multi-line; subclasses
 * still have to supply the compound button through prepareCompoundButton, and that button is then
 * top-aligned with grid_3 vertical margins.
 */
package com.avast.android.ui.view.list;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

@Deprecated
public abstract class CompoundRowMultiLine extends CompoundRow {

    public CompoundRowMultiLine(Context context) {
        super(context);
    }

    /**
     * Being a constant, it gives the same answer whenever CompoundRow consults it while laying out
     * the compound button.
     */
    @Override
    protected boolean isRowMultiLine() {
        return true;
    }

    public CompoundRowMultiLine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompoundRowMultiLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CompoundRowMultiLine(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}

/*
 * Deprecated CheckBoxRow whose only change is reporting itself as multi-line, so CompoundRow
 * places the check box at the top of its container with grid_3 top and bottom margins instead of
 * centring it vertically.
 */
package com.avast.android.ui.view.list;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

@Deprecated
public class CheckBoxRowMultiLine extends CheckBoxRow {

    public CheckBoxRowMultiLine(Context context) {
        super(context);
    }

    /**
     * A constant is used because CompoundRow reads this flag while building the check box layout
     * parameters during initViews.
     */
    @Override
    protected boolean isRowMultiLine() {
        return true;
    }

    public CheckBoxRowMultiLine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckBoxRowMultiLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CheckBoxRowMultiLine(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}

/*
 * A deprecated SwitchRow variant whose only change is reporting itself as multi-line; constructors
 * pass straight through to SwitchRow.
 */
package com.avast.android.ui.view.list;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;

/***
 * A {@link SwitchRow} with multiple lines title and subtitle enabled.
 */
@Deprecated
public class SwitchRowMultiLine extends SwitchRow {

    public SwitchRowMultiLine(Context context) {
        super(context);
    }

    public SwitchRowMultiLine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchRowMultiLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Needs API 21, where View gained the constructor taking a default style resource.
     */
    @TargetApi(21)
    public SwitchRowMultiLine(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Returns true unconditionally; the switch widget and its exclusion from radio group selection
     * come from SwitchRow.
     */
    @Override
    protected boolean isRowMultiLine() {
        return true;
    }
}

/*
 * A deprecated RadioButtonRow variant that differs only by reporting itself as multi-line; all
 * constructors pass straight through to RadioButtonRow.
 */
package com.avast.android.ui.view.list;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;

/***
 * A {@link RadioButtonRow} with multiple lines title and subtitle enabled.
 */
@Deprecated
public class RadioButtonRowMultiLine extends RadioButtonRow {

    public RadioButtonRowMultiLine(Context context) {
        super(context);
    }

    public RadioButtonRowMultiLine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadioButtonRowMultiLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Forwards a default style resource as well, which the View constructor takes only from API
     * 21.
     */
    @TargetApi(21)
    public RadioButtonRowMultiLine(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Returns true unconditionally; radio button creation and group membership are inherited from
     * RadioButtonRow unchanged.
     */
    @Override
    protected boolean isRowMultiLine() {
        return true;
    }
}

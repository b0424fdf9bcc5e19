/*
 * Deprecated ActionRow variant that differs from ActionRow only by reporting itself as multi-line;
 * each of its four constructors passes its arguments straight to the matching ActionRow
 * constructor.
 */
package com.avast.android.ui.view.list;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

@Deprecated
public class ActionRowMultiLine extends ActionRow {

    public ActionRowMultiLine(Context context) {
        super(context);
    }

    /**
     * Returns a constant true, so the answer does not depend on attributes or on whether this
     * class's constructor has run yet.
     */
    @Override
    protected boolean isRowMultiLine() {
        return true;
    }

    public ActionRowMultiLine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionRowMultiLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ActionRowMultiLine(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}

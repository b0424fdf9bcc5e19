/*
 * A CompoundRow whose compound button is an AppCompat SwitchCompat; the four constructors forward
 * to CompoundRow unchanged.
 */
package com.avast.android.ui.view.list;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

/***
 * A {@link CompoundRow} implementation using {@link SwitchCompat} as a compound button.
 */
public class SwitchRow extends CompoundRow {

    public SwitchRow(Context context) {
        super(context);
    }

    public SwitchRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public SwitchRow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * SwitchCompat is not a RadioButton, so RadioButtonRowGroup skips this row: it gets no
     * generated id or group listener, and toggling it never changes the group's checked id.
     */
    @Override
    public CompoundButton prepareCompoundButton(Context context) {
        return new SwitchCompat(context);
    }
}

/*
 * A CompoundRow whose compound button is an AppCompat radio button; the four constructors only
 * forward their arguments to CompoundRow.
 */
package com.avast.android.ui.view.list;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatRadioButton;

public class RadioButtonRow extends CompoundRow {

    public RadioButtonRow(Context context) {
        super(context);
    }

    public RadioButtonRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadioButtonRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RadioButtonRow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * AppCompatRadioButton is a RadioButton, so RadioButtonRowGroup's instanceof checks accept
     * this row: it gets a generated id when it has none and joins the group's single selection.
     */
    @Override
    public CompoundButton prepareCompoundButton(Context context) {
        return new AppCompatRadioButton(context);
    }
}

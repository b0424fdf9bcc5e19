/*
 * Builds a dialog body that holds a message text and a check box, and passes text, checked state
 * and listener calls straight to those two child views. Every constructor ends in initViews, which
 * inflates the layout into this LinearLayout and caches both children, so the setters work only
 * after construction.
 */
package com.avast.android.ui.dialogs.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.avast.android.ui.R;

public class CheckBoxCustomDialogView extends LinearLayout {
    private TextView messageView;
    private CheckBox checkBox;

    public CheckBoxCustomDialogView(Context context) {
        this(context, null);
    }

    public CheckBoxCustomDialogView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckBoxCustomDialogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // initViews runs after super so the inflated children attach to a fully built layout; if
        // the layout lacked the message or checkbox id, the cached field would be null and its
        // setters would throw.
        initViews(context);
    }

    /**
     * The four-argument super constructor exists only from API 21, so callers on older levels must
     * use the other constructors.
     */
    @TargetApi(21)
    public CheckBoxCustomDialogView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initViews(context);
    }

    private void initViews(Context context) {
        View.inflate(context, R.layout.ui_in_app_checkbox_dialog, this);

        messageView = findViewById(R.id.message);
        checkBox = findViewById(R.id.checkbox);
    }

    /**
     * Reads the live state of the check box, so the result reflects user taps as well as earlier
     * setChecked calls.
     */
    public boolean isCheckBoxChecked() {
        return checkBox.isChecked();
    }

    public void setCheckboxText(@StringRes int resId) {
        checkBox.setText(resId);
    }

    public void setCheckboxText(@Nullable CharSequence text) {
        checkBox.setText(text);
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    public void setMessage(@StringRes int resId) {
        messageView.setText(resId);
    }

    public void setMessage(@Nullable CharSequence text) {
        messageView.setText(text);
    }

    public void setOnCheckedChangeListener(@Nullable CompoundButton.OnCheckedChangeListener listener) {
        checkBox.setOnCheckedChangeListener(listener);
    }
}

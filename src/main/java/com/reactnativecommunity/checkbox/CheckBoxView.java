/*
 * A checkbox where setChecked only reports the requested state to the stored listener and leaves
 * the display unchanged, while setCheckedSilently changes the shown state directly.
 */
package com.reactnativecommunity.checkbox;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;

class CheckBoxView extends AppCompatCheckBox {

    private OnCheckedChangeListener checkedChangeListener = null;

    public CheckBoxView(Context context) {
        super(context);
    }

    /**
     * This goes through CompoundButton's setChecked and skips the override below.
     */
    void setCheckedSilently(boolean isChecked) {
        if (isChecked() == isChecked) {
            return;
        }
        super.setChecked(isChecked);
    }

    /**
     * With no listener registered, the call does nothing at all.
     */
    @Override
    public void setChecked(boolean isChecked) {
        // call CompoundButton's listener directly if present
        if (checkedChangeListener != null) {
            checkedChangeListener.onCheckedChanged(this, isChecked);
        }
    }

    @Override
    public void setOnCheckedChangeListener(@Nullable OnCheckedChangeListener listener) {
        // The listener is also registered with CompoundButton, which calls it when
        // setCheckedSilently changes the state.
        super.setOnCheckedChangeListener(listener);
        checkedChangeListener = listener;
    }
}

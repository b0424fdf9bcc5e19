/*
 * TextView that applies the font named by its fonttype XML attribute and sets locale-based text
 * direction. Unlike the EditText variant it keeps its XML gravity, changing it only to end
 * alignment for phone or password input types in a right-to-left layout. The Context-only
 * constructor applies neither.
 */
package com.lanretro.mobile.idsc.shared.ui.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.lanretro.mobile.idsc.shared.util.UiUtil;
import com.lanretro.mobile.idsc.shared.util.Utils;
import com.lanretro.mobile.safebrowser.sharedUtils.R;

public class FontableTextView extends TextView {

    public FontableTextView(Context context) {
        super(context);
    }

    private boolean isPhoneInputType() {
        // Exact match on the full input type, so any additional flag makes this false.
        return getInputType() == (InputType.TYPE_CLASS_PHONE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

    private boolean isPasswordInputType() {
        // Exact match; a password type with extra flags is not treated as a password.
        return getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    private void applyTextDirection(Context context) {
        setTextDirection(View.TEXT_DIRECTION_LOCALE);

        // Gravity is otherwise left as inflated, with no reset to start first.
        if (Utils.isRTLLayout(context) && (isPhoneInputType() || isPasswordInputType())) {
            setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        }
    }

    public FontableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        UiUtil.setCustomFont(this, context, attrs, R.styleable.com_lanretro_mobile_idsc_shared_ui_view_FontableTextView, R.styleable.com_lanretro_mobile_idsc_shared_ui_view_FontableTextView_fonttype);

        // Runs after the font and after super, so the input type read from XML is available.
        applyTextDirection(context);
    }

    public FontableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        UiUtil.setCustomFont(this, context, attrs, R.styleable.com_lanretro_mobile_idsc_shared_ui_view_FontableTextView, R.styleable.com_lanretro_mobile_idsc_shared_ui_view_FontableTextView_fonttype);

        applyTextDirection(context);
    }
}

/*
 * Button that takes its typeface from the fonttype XML attribute by passing its styleable to
 * UiUtil.setCustomFont. Only the two constructors that receive an AttributeSet do this; the
 * Context-only constructor keeps the default font.
 */
package com.lanretro.mobile.idsc.shared.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.lanretro.mobile.idsc.shared.util.UiUtil;
import com.lanretro.mobile.safebrowser.sharedUtils.R;

public class FontableButton extends Button {
    public FontableButton(Context context) {
        super(context);
    }

    public FontableButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Runs after super so the button is fully built before its font changes.
        UiUtil.setCustomFont(this, context, attrs, R.styleable.com_lanretro_mobile_idsc_shared_ui_view_FontableButton, R.styleable.com_lanretro_mobile_idsc_shared_ui_view_FontableButton_fonttype);
    }

    public FontableButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        UiUtil.setCustomFont(this, context, attrs, R.styleable.com_lanretro_mobile_idsc_shared_ui_view_FontableButton, R.styleable.com_lanretro_mobile_idsc_shared_ui_view_FontableButton_fonttype);
    }
}

/*
 * A compound view that inflates a password TextView, an optional partial-text view and an optional
 * eye toggle, configured from two boolean XML attributes. The constructor inflates the layout
 * before reading the attributes, because setupView looks up the child views. Clicking the toggle
 * switches between hidden and visible password input, and the partial view is shown only while the
 * password is hidden.
 */
package com.lanretro.mobile.idsafe.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanretro.mobile.idsafe.R;
import com.lanretro.mobile.safebrowser.util.FontUtils;

public class CustomPasswordTextView extends LinearLayout implements View.OnClickListener {
    private TextView mPasswordTextView;
    private TextView mPartialView;
    private boolean mDisplayPartialView;
    private boolean mDisplayEyeIcon;
    private ImageButton mPasswordToggle;
    public CustomPasswordTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaches the inflated children to this layout, so findViewById in setupView can find
        // them.
        LayoutInflater.from(context).inflate(R.layout.custom_password_textview, this, true);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.customPasswordTextView, 0, 0);
        setupView(typedArray);
        setupViewListeners(context);
        // The attribute array is recycled only after both setup steps have read from it.
        typedArray.recycle();
    }

    private void setupView(TypedArray typedArray){
        mPasswordToggle = (ImageButton) findViewById(R.id.show_password);
        mPasswordTextView = (TextView) findViewById(R.id.password_hide);
        mPartialView = (TextView) findViewById(R.id.password_hide_partial_text);
        // Attribute indices within R.styleable.customPasswordTextView
        mDisplayPartialView = typedArray.getBoolean(
                0,
                false);
        // The eye icon is shown by default, while the partial view is hidden by default.
        mDisplayEyeIcon = typedArray.getBoolean(
                1,
                true);
        if (mDisplayPartialView) {
            mPartialView.setVisibility(VISIBLE);
        } else {
            mPartialView.setVisibility(View.GONE);
        }

        if (mDisplayEyeIcon) {
            mPasswordToggle.setVisibility(VISIBLE);
        } else {
            mPasswordToggle.setVisibility(View.GONE);
            // Without the toggle, the text is permanently shown as a visible password.
            mPasswordTextView.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
            FontUtils.setRobotoLight(getContext(), mPasswordTextView);
        }
    }

    private void setupViewListeners(Context context) {
        // The click listener is registered only when the toggle is visible.
        if (mDisplayEyeIcon) {
            mPasswordToggle.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The selected state marks "password shown": selected switches back to hidden and
        // unselected switches to shown.
        if (mPasswordToggle.isSelected() == true) {
            mPasswordToggle.setSelected(false);
            if (mDisplayPartialView) {
                mPartialView.setVisibility(VISIBLE);
            }
            mPasswordTextView.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            FontUtils.setRobotoLight(getContext(), mPasswordTextView);
        } else {
            mPasswordToggle.setSelected(true);
            mPasswordTextView.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            if (mDisplayPartialView) {
                mPartialView.setVisibility(GONE);
            }
        }
        // setInputType can reset the typeface, so the font is applied again after each switch.
        FontUtils.setRobotoLight(getContext(), mPasswordTextView);
    }
}

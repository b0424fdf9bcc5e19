/*
 * Maps each color status to a fixed integer id and four theme attribute ids. These are the body2
 * text color, the caption text color, a main color and the color drawn on top of that main color.
 * forId turns a stored id back into a constant, and the getters hand the attribute ids to callers,
 * who resolve them against a theme.
 */
package com.avast.android.ui.enums;

import androidx.annotation.AttrRes;

import com.avast.android.ui.R;

public enum ColorStatus {
    NORMAL(0, R.attr.colorOnBackgroundSecondary, R.attr.colorOnBackgroundSecondary, R.attr.colorMain, R.attr.colorOnMain),
    ACCENT(1, R.attr.colorAccent, R.attr.colorAccent, R.attr.colorAccent, R.attr.colorOnAccent),
    ACCENT_HIGH_CONTRAST(2, R.attr.colorAccentHighContrast, R.attr.colorAccentHighContrast, R.attr.colorAccentHighContrast, R.attr.colorOnAccent),
    CRITICAL(3, R.attr.colorCritical, R.attr.colorCritical, R.attr.colorCritical, R.attr.colorOnCritical),
    ATTENTION(4, R.attr.colorAttention, R.attr.colorAttention, R.attr.colorAttention, R.attr.colorOnAttention),
    SUCCESS(5, R.attr.colorSuccess, R.attr.colorSuccess, R.attr.colorSuccess, R.attr.colorOnSuccess),
    PREMIUM(6, R.attr.colorOnBackgroundSecondary, R.attr.colorOnBackgroundSecondary, R.attr.colorPremium, R.attr.colorOnPremium),
    LIGHT(7, R.attr.colorOnBackgroundSecondary, R.attr.colorOnBackgroundSecondary, R.attr.colorOnBackgroundLight, R.attr.colorOnBackgroundSecondary),
    NORMAL_HIGHLIGHT(8, R.attr.colorOnBackground, R.attr.colorOnBackground, R.attr.colorMain, R.attr.colorOnMain),
    /**
     * NONE stores 0 in every attribute slot, so all four getters return 0 for it.
     */
    NONE(9, 0, 0, 0, 0);

    private int mId;
    /**
     * theme attribute of a color
     */
    @AttrRes
    private int mBody2Color;
    /**
     * theme attribute of a color
     */
    @AttrRes
    private int mCaptionColor;
    /**
     * theme attribute of a color
     */
    @AttrRes
    private int mColorAttr;
    /**
     * theme attribute of a color
     */
    @AttrRes
    private int mOnColorAttr;

    ColorStatus(int id, @AttrRes int body2Color, @AttrRes int captionColor, @AttrRes int colorAttr, @AttrRes int onColorAttr) {
        mId = id;
        mBody2Color = body2Color;
        mCaptionColor = captionColor;
        mColorAttr = colorAttr;
        mOnColorAttr = onColorAttr;
    }

    /**
     * Linear scan over values() that matches the stored id rather than the ordinal, so declaration
     * order does not matter; an unknown id such as 42 yields NORMAL instead of null.
     */
    public static ColorStatus forId(int id) {
        for (ColorStatus style : ColorStatus.values()) {
            if (style.getId() == id) {
                return style;
            }
        }
        return NORMAL;
    }

    @AttrRes
    public int getBody2Color() {
        return mBody2Color;
    }

    @AttrRes
    public int getCaptionColor() {
        return mCaptionColor;
    }

    @AttrRes
    public int getColorAttr() {
        return mColorAttr;
    }

    public int getId() {
        return mId;
    }

    @AttrRes
    public int getOnColorAttr() {
        return mOnColorAttr;
    }
}

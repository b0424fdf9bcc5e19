/*
 * Pairs each list-row title style with a fixed id and a theme attribute for its text appearance;
 * forId maps an id back to a constant.
 */
package com.avast.android.ui.enums;

import androidx.annotation.AttrRes;

import com.avast.android.ui.R;

public enum TitleStyle {
    NORMAL(0, R.attr.uiListRowTitleTextAppearanceNormal),
    SMALL(1, R.attr.uiListRowTitleTextAppearanceSmall),
    LIGHT(2, R.attr.uiListRowTitleTextAppearanceLight);

    private int mId;
    private int mAttr;

    TitleStyle(int id, @AttrRes int attr) {
        mId = id;
        mAttr = attr;
    }

    /**
     * Unknown ids fall back to NORMAL, so this method never returns null.
     */
    public static TitleStyle forId(int id) {
        for (TitleStyle style : TitleStyle.values()) {
            if (style.getId() == id) {
                return style;
            }
        }
        return NORMAL;
    }

    @AttrRes
    public int getAttr() {
        return mAttr;
    }

    public int getId() {
        return mId;
    }

}

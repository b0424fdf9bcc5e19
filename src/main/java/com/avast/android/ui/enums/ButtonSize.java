/*
 * Button sizes, each bound to a fixed integer id exposed through getId.
 */
package com.avast.android.ui.enums;

public enum ButtonSize {
    NORMAL(0),
    LARGE(1);

    private int mId;

    ButtonSize(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }
}

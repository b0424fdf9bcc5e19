/*
 * Vertical or horizontal button layout, each carrying a fixed integer id returned by getId.
 */
package com.avast.android.ui.enums;

public enum ButtonsOrientation {
    VERTICAL(0),
    HORIZONTAL(1);

    private int mId;

    ButtonsOrientation(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }
}

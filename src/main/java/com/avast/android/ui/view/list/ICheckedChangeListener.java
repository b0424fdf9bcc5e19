package com.avast.android.ui.view.list;

/**
 * Interface definition for a callback to be invoked when the checked state of a row changed.
 */
public interface ICheckedChangeListener<T extends BaseRow> {

    /**
     * Called when the checked state of a row has changed.
     *
     * @param row The row whose checked state has changed.
     * @param isChecked  The new checked state of row.
     */
    void onCheckedChanged(T row, boolean isChecked);
}

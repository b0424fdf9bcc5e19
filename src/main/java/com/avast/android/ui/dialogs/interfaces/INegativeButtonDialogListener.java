/*
 * Callback given the request code after a dialog's negative button is clicked.
 */
package com.avast.android.ui.dialogs.interfaces;

public interface INegativeButtonDialogListener {
        void onNegativeButtonClicked(int requestCode);
    }

/*
 * Callback given the request code after a dialog's positive button is clicked.
 */
package com.avast.android.ui.dialogs.interfaces;

public interface IPositiveButtonDialogListener {
        void onPositiveButtonClicked(int requestCode);
    }

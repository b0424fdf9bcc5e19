/*
 * Callback receiving the request code when a dialog's neutral button is clicked.
 */
package com.avast.android.ui.dialogs.interfaces;

public interface INeutralButtonDialogListener {
        void onNeutralButtonClicked(int requestCode);
    }

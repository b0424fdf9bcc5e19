/*
 * Callback receiving the request code when a dialog's settings button is clicked.
 */
package com.avast.android.ui.dialogs.interfaces;

public interface ISettingsButtonDialogListener {
        void onSettingsButtonClicked(int requestCode);
    }

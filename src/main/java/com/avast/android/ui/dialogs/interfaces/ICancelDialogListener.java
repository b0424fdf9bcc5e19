/*
 * Callback receiving the request code of a dialog that was cancelled.
 */
package com.avast.android.ui.dialogs.interfaces;

public interface ICancelDialogListener {
        void onCancelled(int requestCode);
    }

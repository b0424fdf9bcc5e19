/*
 * Callback supplying a custom view for a request code, possibly null.
 */
package com.avast.android.ui.dialogs.interfaces;

import android.view.View;

import androidx.annotation.Nullable;

public interface ICustomViewDialogListener {
        @Nullable
        View onCreateCustomView(int requestCode);
    }

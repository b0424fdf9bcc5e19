/*
 * Single listener type combining the positive, negative and neutral button callbacks.
 */
package com.avast.android.ui.dialogs.interfaces;

public interface IDialogListener extends IPositiveButtonDialogListener, INegativeButtonDialogListener, INeutralButtonDialogListener {
}

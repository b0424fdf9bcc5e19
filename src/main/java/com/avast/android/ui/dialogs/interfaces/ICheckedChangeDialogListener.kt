/*
 * Callback that receives a dialog's request code and a new checked state.
 */
package com.avast.android.ui.dialogs.interfaces

interface ICheckedChangeDialogListener {
    fun onCheckedChanged(requestCode: Int, checked: Boolean)
}

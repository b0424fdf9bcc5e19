/*
 * Callback fired when the keyboard's Done action is pressed.
 */
package com.avast.android.ui.view.codeinput

interface OnInputCodeDoneClickListener {
    fun onInputCodeDoneClick()
}

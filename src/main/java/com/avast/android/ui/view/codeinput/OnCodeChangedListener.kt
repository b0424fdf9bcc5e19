/*
 * Callback that receives each sanitized digit-only code the view applies.
 */
package com.avast.android.ui.view.codeinput

interface OnCodeChangedListener {
    fun onCodeChanged(code: String)
}

/*
 * Callback that receives the chosen option's index and its label.
 */
package com.avast.android.ui.view.list.internal

interface OnOptionSelectedListener {
    fun onOptionSelected(option: Int, optionDescription: String)
}

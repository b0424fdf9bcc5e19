/*
 * Supplies a story page's layout resource and fills the inflated view.
 */
package com.avast.android.ui.view.storyviewer

import android.view.View
import androidx.annotation.LayoutRes

interface CustomStoryBinder {
    @get:LayoutRes
    val layout: Int
    fun bindView(itemView: View)
}

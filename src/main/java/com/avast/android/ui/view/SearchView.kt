/*
 * Extends the AppCompat SearchView and, in each of its three constructors, removes the default
 * width cap and applies the library's H3 text appearance to the query field.
 */
package com.avast.android.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import androidx.appcompat.R
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.widget.TextViewCompat

@StabilityInferred(parameters = 0)
class SearchView : androidx.appcompat.widget.SearchView {

    constructor(context: Context) : super(context) {
        // MAX_VALUE lifts the width limit so the parent alone decides the width.
        maxWidth = Integer.MAX_VALUE
        // search_src_text comes from androidx.appcompat.R, imported here as R, so the library's
        // own style needs its full package name.
        TextViewCompat.setTextAppearance(findViewById<EditText>(R.id.search_src_text), com.avast.android.ui.R.style.UI_TextAppearance_H3)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        maxWidth = Integer.MAX_VALUE
        TextViewCompat.setTextAppearance(findViewById<EditText>(R.id.search_src_text), com.avast.android.ui.R.style.UI_TextAppearance_H3)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        maxWidth = Integer.MAX_VALUE
        TextViewCompat.setTextAppearance(findViewById<EditText>(R.id.search_src_text), com.avast.android.ui.R.style.UI_TextAppearance_H3)
    }
}

package com.avast.android.ui.utils

import android.view.View

/**
 * Hiding uses GONE rather than INVISIBLE, so a hidden view takes no layout space.
 */
internal fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

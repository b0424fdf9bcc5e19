/*
 * Describes a story page's content and its layout: a built-in title-and-image layout, or a custom
 * binder's layout.
 */
package com.avast.android.ui.view.storyviewer

import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import com.avast.android.ui.R

sealed class StoryData(@LayoutRes val layoutRes: Int) {
    class Default(@StringRes val title: Int, @DrawableRes val image: Int) :
        StoryData(R.layout.ui_story_item)
    /**
     * The layout is read from the binder once, when the page data is constructed.
     */
    class Custom(val binder: CustomStoryBinder) : StoryData(binder.layout)
}

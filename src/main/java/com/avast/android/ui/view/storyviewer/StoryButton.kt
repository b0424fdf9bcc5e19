/*
 * Tags a story button as primary or secondary, with its label as a string resource.
 */
package com.avast.android.ui.view.storyviewer

import androidx.annotation.StringRes

sealed class StoryButton(@StringRes val buttonTextRes: Int) {
    class Primary(@StringRes buttonTextRes: Int = 0) : StoryButton(buttonTextRes)
    class Secondary(@StringRes buttonTextRes: Int = 0) : StoryButton(buttonTextRes)
}

/*
 * Pairs a segment's StoryData with its StoryButton, which StoryViewer looks up by segment index.
 */
package com.avast.android.ui.view.storyviewer

data class StorySegment(
    val storyData: StoryData,
    val storyButton: StoryButton
)

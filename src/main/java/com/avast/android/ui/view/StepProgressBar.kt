/*
 * Builds a horizontal step indicator from plain coloured views. setProgress discards and rebuilds
 * every segment on each call, so no step state is kept between calls; the colour of each segment
 * comes from a theme attribute chosen by its StepState.
 */
package com.avast.android.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.avast.android.ui.R
import com.avast.android.ui.utils.ColorUtils

/**
 * A row of equal segments, one per step, each coloured by its step's state.
 */
class StepProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    enum class StepState {
        DONE,
        CURRENT,
        TODO
    }

    init {
        orientation = HORIZONTAL
    }

    /**
     * Replaces the segments with one per entry of the list.
     */
    fun setProgress(states: List<StepState>) {
        // Clearing first keeps segments of earlier calls from stacking up; an empty list leaves
        // the bar with no segments.
        removeAllViews()
        // Height and gap both use the grid_0_5 dimension.
        val height = resources.getDimensionPixelSize(R.dimen.grid_0_5)
        val gap = resources.getDimensionPixelSize(R.dimen.grid_0_5)
        states.forEachIndexed { index, state ->
            val segment = View(context)
            val colorAttr = when (state) {
                StepState.DONE -> R.attr.colorAccent
                StepState.CURRENT -> R.attr.colorMain
                StepState.TODO -> R.attr.colorOnBackgroundExtraLight
            }
            segment.setBackgroundColor(ColorUtils.resolveColor(context, colorAttr))
            // Width 0 with weight 1 gives every segment an equal share of the row; only segments
            // after the first get the start margin, so three steps leave two gaps.
            addView(segment, LayoutParams(0, height, 1f).apply { if (index > 0) marginStart = gap })
        }
    }
}

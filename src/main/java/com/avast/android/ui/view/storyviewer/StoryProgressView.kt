/*
 * Draws one horizontal progress bar per story segment, with fixed-width spacers between them, and
 * steps through the bars in order. Public calls such as startStory, skip, skipOrFinish and rewind
 * drive the bars. Each bar reports back through a callback built by createCallback, which moves
 * currentIndex and notifies the StoryListener. The advancing and rewinding flags mark a step in
 * flight and block further steps until the finish callback clears them. createProgressBars must
 * run before startStory; until a bar reports that it has started, currentIndex stays -1 and pause,
 * resume, skip and rewind do nothing.
 */
package com.avast.android.ui.view.storyviewer

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import com.avast.android.ui.R
import com.avast.android.ui.utils.AccessibilityUtils

@SuppressLint("CustomViewStyleable")
class StoryProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    private var listener: StoryListener? = null

    /**
     * Set when the last bar finishes. With autoComplete off, the first finish only sets this flag,
     * and a later finish reached through skipOrFinish reports completion.
     */
    private var finished = false
    private var advancing = false
    private var rewinding = false
    @ColorInt private var progressColor = 0

    /**
     * One LayoutParams instance, with its width taken from the grid_2 dimension, is shared by
     * every spacer.
     */
    private val spacerLayoutParams = LayoutParams(resources.getDimensionPixelSize(R.dimen.grid_2), ViewGroup.LayoutParams.WRAP_CONTENT)

    private val progressBars = ArrayList<PausableProgressBar>()
    /**
     * Stays -1 until a bar reports onStartProgress, and serves as the guard for pause, resume,
     * skip and rewind.
     */
    private var currentIndex = -1
    private var autoComplete: Boolean = true
    var autoAdvance: Boolean = true

    init {
        orientation = HORIZONTAL
        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Each bar gets its own callback that captures its index, so currentIndex follows whichever
     * bar started last.
     */
    private fun createCallback(index: Int): PausableProgressBar.ProgressCallback {
        return object : PausableProgressBar.ProgressCallback {
            override fun onStartProgress() {
                currentIndex = index
            }

            override fun onFinishProgress() {
                // Rewind case: with currentIndex 2, the index drops to 1 and bar 1 is reset
                // silently. selectStory(1) then fills bar 0, restarts bar 1 and clears bar 2. At
                // index 0 the same story restarts.
                if (rewinding) {
                    if (currentIndex - 1 >= 0) {
                        currentIndex--
                        progressBars[currentIndex].setMinWithoutCallback()
                    }
                    selectStory(currentIndex)
                    rewinding = false
                } else {
                    val next = currentIndex + 1
                    if (next <= progressBars.size - 1) {
                        if (AccessibilityUtils.isTalkbackEnabled(context) || !autoAdvance) {
                            // don't advance story when Talkback enabled or auto advance is disabled
                        } else {
                            selectStory(next)
                        }
                    } else {
                        // Example with 3 bars: when bar 2 finishes, next is 3, so this branch
                        // runs. If autoComplete is false, the first finish only marks finished,
                        // and a later finish triggers onComplete.
                        if (autoComplete || finished) {
                            listener?.onComplete()
                        }
                        finished = true
                    }
                    advancing = false
                }
            }
        }
    }

    private fun selectStory(index: Int) {
        listener?.onChange(index)
        updateBars(index)
    }

    fun createProgressBars(storyCount: Int, duration: Long = 6000, startOffset: Long = 200) {
        // The limit is 5, and a storyCount of 0 leaves no bars. Three stories give five children:
        // bar, spacer, bar, spacer, bar.
        if (storyCount > 5) {
            throw IllegalArgumentException("A story cannot contain more than 5 segments")
        }
        progressBars.clear()
        removeAllViews()

        for (i in 0 until storyCount) {
            val p = createProgressBar()
            p.setDuration(duration)
            p.setStartOffset(startOffset)
            p.setCallback(createCallback(i))
            // A color of 0 is treated as unset, so new bars keep their own default color.
            if (progressColor != 0) {
                p.setProgressBarColor(progressColor)
            }
            progressBars.add(p)
            addView(p)
            if ((i + 1) < storyCount) {
                addView(createSpacer())
            }
        }
    }

    private fun createProgressBar(): PausableProgressBar {
        return PausableProgressBar(context).apply {
            gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        }
    }

    private fun createSpacer(): View {
        return View(context).apply {
            layoutParams = spacerLayoutParams
        }
    }

    interface StoryListener {

        /**
         * When story index is changed.
         */
        fun onChange(index: Int)

        fun onComplete()
    }

    fun setStoryListener(listener: StoryListener?) {
        this.listener = listener
    }

    /**
     * True while a step is in flight or before any bar has started.
     */
    private fun isInactive(): Boolean {
        return advancing || rewinding || currentIndex < 0
    }

    private fun advanceStory(allowFinish: Boolean) {
        // Once finished is set, skip stops at the final segment, while skipOrFinish still proceeds
        // so the finish callback can report completion.
        if (isInactive() || (!allowFinish && finished)) return

        advancing = true
        val bar = progressBars[currentIndex]
        bar.setMax()
        // without automatic advancing, move to the next story right away
        if (AccessibilityUtils.isTalkbackEnabled(context) || !autoAdvance) {
            // In this mode the finish callback does not advance, so the next story is selected
            // here; on the last story nothing is selected.
            val next = currentIndex + 1
            if (next <= progressBars.size - 1) {
                selectStory(next)
            }
        }
    }

    /**
     * Differentiate between skipping and finishing progress
     */
    fun skip() {
        advanceStory(allowFinish = false)
    }

    fun skipOrFinish() {
        advanceStory(allowFinish = true)
    }

    /**
     * Clears finished so that completion can be reported again; the step back itself happens in
     * the rewinding branch of the finish callback.
     */
    fun rewind() {
        if (isInactive()) return
        finished = false
        rewinding = true
        progressBars[currentIndex].setMin()
    }

    fun setProgressColor(@ColorInt progressColor: Int) {
        this.progressColor = progressColor
        progressBars.forEach { it.setProgressBarColor(progressColor) }
    }

    fun startStory(from: Int = 0, autoComplete: Boolean = true) {
        this.autoComplete = autoComplete
        updateBars(from)
    }

    /**
     * Example with target 1 of 3 bars: bar 0 is filled without a callback, bar 1 starts and bar 2
     * is cleared.
     */
    private fun updateBars(targetIndex: Int) {
        progressBars.forEachIndexed { index, it ->
            if (index < targetIndex) {
                // default state to show properly
                it.setMaxWithoutCallback()
            } else if (index == targetIndex) {
                it.startProgress()
            } else {
                it.clear()
            }
        }
    }

    /**
     * Does nothing before any bar has started.
     */
    fun pause() {
        if (currentIndex < 0) return
        progressBars[currentIndex].pauseProgress()
    }

    fun resume() {
        if (currentIndex < 0) return
        progressBars[currentIndex].resumeProgress()
    }

    /**
     * Clears every bar but leaves currentIndex and the flags unchanged.
     */
    fun destroy() {
        progressBars.forEach { it.clear() }
    }
}

/*
 * Hosts a story carousel made of a horizontal RecyclerView of segments, a StoryProgressView, an
 * action button and skip and rewind controls. createStory builds the adapter, the progress bars
 * and a per-segment button list; startStory then shows the first segment and starts its bar. As
 * the progress view moves between segments it calls onChange, which scrolls the recycler and swaps
 * the action button, while onComplete forwards to the callback passed to startStory. Holding skip
 * or rewind pauses progress: a short tap goes through to a click, while a long hold only pauses.
 * With Talkback on, click-only accessibility buttons replace the touch-driven ones.
 */
package com.avast.android.ui.view.storyviewer

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.ColorInt
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import com.avast.android.ui.R
import com.avast.android.ui.databinding.UiViewStoryViewerBinding
import com.avast.android.ui.utils.AccessibilityUtils
import com.avast.android.ui.utils.ColorUtils

class StoryViewer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), StoryProgressView.StoryListener {

    private val binding = UiViewStoryViewerBinding.inflate(LayoutInflater.from(context), this, true)

    // button state of each story segment
    private val buttons = ArrayList<StoryButton>()

    /**
     * A press that lasts longer than this many milliseconds counts as a hold rather than a tap.
     */
    private var holdThresholdMillis = 500L
    /**
     * Shared by skip and rewind, since both use this one touch listener, so a finger on each
     * counts as two presses.
     */
    private var pressCount = 0
    private var lastPressTime: Long = 0
    private var completeCallback: () -> Unit = {}

    /**
     * Returning true consumes the event so the view's click listener does not run, while returning
     * false lets a tap go on to become a click.
     */
    @SuppressLint("ClickableViewAccessibility")
    private val touchListener = OnTouchListener { _, event ->
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                pressCount++
                if (pressCount > 1) {
                    // ignore second press (usually #2 finger), stops action only if first left
                    return@OnTouchListener true
                }
                // Only the first press records its time and pauses progress.
                lastPressTime = System.currentTimeMillis()
                binding.storyProgressView.pause()
                return@OnTouchListener false
            }
            MotionEvent.ACTION_UP -> {
                pressCount--
                if (pressCount > 0) {
                    // ignore second press (usually #2 finger), stops action only if first left
                    return@OnTouchListener true
                }
                val now = System.currentTimeMillis()
                binding.storyProgressView.resume()
                // Example: a 700 ms hold gives 700 > 500, so the up event is consumed and no skip
                // or rewind happens. A 200 ms tap falls through to the click.
                return@OnTouchListener (now - lastPressTime) > holdThresholdMillis
            }
            // Once the last press is gone, a cancel resumes progress without any click.
            MotionEvent.ACTION_CANCEL -> {
                pressCount--
                if (pressCount > 0) {
                    return@OnTouchListener true
                }
                binding.storyProgressView.resume()
                return@OnTouchListener false
            }
        }
        return@OnTouchListener false
    }

    init {
        // Property initializers run first, so binding is already inflated when the color is
        // applied here.
        applyAttributes(attrs)

        binding.apply {
            storyProgressView.setStoryListener(this@StoryViewer)
            button.setOnClickListener(::onPrimaryButtonClick)
            buttonSecondary.setOnClickListener(::onSecondaryButtonClick)
            // Talkback users get click-only buttons that lack the hold-to-pause listener.
            val talkbackEnabled = AccessibilityUtils.isTalkbackEnabled(context)
            rewind.isVisible = !talkbackEnabled
            skip.isVisible = !talkbackEnabled
            a11yRewind.isVisible = talkbackEnabled
            a11ySkip.isVisible = talkbackEnabled
            rewind.setOnClickListener(::onRewindClick)
            rewind.setOnTouchListener(touchListener)
            skip.setOnClickListener(::onSkipClick)
            skip.setOnTouchListener(touchListener)
            a11yRewind.setOnClickListener(::onAccessibilityRewindClick)
            a11ySkip.setOnClickListener(::onAccessibilitySkipClick)
        }
    }

    private fun applyAttributes(attrs: AttributeSet?) {
        // Reads uiStoryProgressColor, falling back to the theme's colorAccent, and recycles the
        // array after use.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.StoryViewer, 0, 0)
        val defaultProgressColor = ColorUtils.resolveColor(context, com.google.android.material.R.attr.colorAccent)
        val progressColor = typedArray.getColor(R.styleable.StoryViewer_uiStoryProgressColor, defaultProgressColor)
        setProgressColor(progressColor)
        typedArray.recycle()
    }

    private fun onPrimaryButtonClick(view: View) {
        // Unlike skip, the primary and secondary actions can finish the story on the last segment.
        binding.storyProgressView.skipOrFinish()
    }

    private fun onSecondaryButtonClick(view: View) {
        binding.storyProgressView.skipOrFinish()
    }

    private fun onRewindClick(view: View) {
        binding.storyProgressView.rewind()
    }

    private fun onSkipClick(view: View) {
        binding.storyProgressView.skip()
    }

    private fun onAccessibilityRewindClick(view: View) {
        binding.storyProgressView.rewind()
    }

    private fun onAccessibilitySkipClick(view: View) {
        binding.storyProgressView.skip()
    }

    /**
     * Requires createStory to have filled buttons, so an index outside that list throws. Both
     * buttons get the same text, but only the one matching the StoryButton type is shown, and
     * neither is shown for any other type.
     */
    private fun showStory(index: Int) {
        binding.storyRecycler.scrollToPosition(index)

        val storyButton = buttons[index]
        val buttonText = context.getString(storyButton.buttonTextRes)

        binding.apply {
            button.isVisible = storyButton is StoryButton.Primary
            buttonSecondary.isVisible = storyButton is StoryButton.Secondary

            button.text = buttonText
            buttonSecondary.text = buttonText
        }
    }

    fun createStory(
        storySegments: List<StorySegment>,
        segmentDuration: Long = 6000,
        segmentStartOffset: Long = 200,
        autoAdvance: Boolean = true
    ) {
        val adapter = StoryAdapter(context, storySegments)

        binding.apply {
            // More than five segments throw here, after the adapter is built but before it is
            // attached.
            storyProgressView.createProgressBars(storySegments.size, segmentDuration, segmentStartOffset)
            storyProgressView.autoAdvance = autoAdvance
            storyRecycler.adapter = adapter
            storyRecycler.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        }

        // Rebuilt in segment order so that buttons[i] matches progress bar i and recycler position
        // i.
        buttons.clear()
        storySegments.forEach {
            buttons.add(it.storyButton)
        }
    }

    /**
     * Only the bars are cleared; the stored callback and the button list stay.
     */
    fun destroyStory() {
        binding.storyProgressView.destroy()
    }

    fun startStory(
        startIndex: Int = 0,
        autoComplete: Boolean = true,
        onComplete: () -> Unit
    ) {
        // The starting segment is shown directly because updateBars does not call onChange.
        showStory(startIndex)
        // Stored before progress starts, so any completion the progress view reports reaches this
        // callback.
        completeCallback = onComplete
        binding.storyProgressView.startStory(startIndex, autoComplete)
    }

    override fun onChange(index: Int) {
        showStory(index)
    }

    override fun onComplete() {
        completeCallback()
    }

    fun setProgressColor(@ColorInt progressColor: Int) {
        binding.storyProgressView.setProgressColor(progressColor)
    }

    fun setRewindContentDescription(contentDescription: String) {
        binding.apply {
            rewind.contentDescription = contentDescription
            a11yRewind.contentDescription = contentDescription
        }
    }

    /**
     * Also applied to the primary and secondary buttons, which advance the story through
     * skipOrFinish.
     */
    fun setSkipContentDescription(contentDescription: String) {
        binding.apply {
            skip.contentDescription = contentDescription
            a11ySkip.contentDescription = contentDescription
            button.contentDescription = contentDescription
            buttonSecondary.contentDescription = contentDescription
        }
    }
}

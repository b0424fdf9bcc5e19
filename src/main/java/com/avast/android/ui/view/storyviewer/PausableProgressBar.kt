/*
 * Animates a horizontal progress bar linearly from 0 to 100 over one story segment, with pause and
 * resume, and reports start and finish through a ProgressCallback. startProgress discards any
 * previous animator. It then waits startOffset and runs for duration minus startOffset, so the
 * whole segment lasts duration. setMax and setMin jump the bar to an end and stop the animation;
 * only the variants without the WithoutCallback suffix report finish. Duration, offset and
 * callback must be set before startProgress, because they are read when the animator is built.
 */
package com.avast.android.ui.view.storyviewer

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import com.avast.android.ui.databinding.UiPausableProgressBinding
import com.avast.android.ui.utils.ColorUtils

class PausableProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        /**
         * In milliseconds. With the default offset, the visible animation runs 6000 - 200 = 5800
         * ms.
         */
        const val DEFAULT_STORY_SEGMENT_DURATION: Long = 6000
        const val DEFAULT_STORY_SEGMENT_START_OFFSET = 200L
    }

    private var animator: ObjectAnimator? = null
    private var duration = DEFAULT_STORY_SEGMENT_DURATION
    private var startOffset = DEFAULT_STORY_SEGMENT_START_OFFSET
    private var callback: ProgressCallback? = null
    private val binding =
        UiPausableProgressBinding.inflate(LayoutInflater.from(context), this, true)

    fun clear() {
        animator?.apply {
            // Listeners are detached before cancelling, because cancel also dispatches
            // onAnimationEnd, which would otherwise report a finish.
            removeAllListeners()
            cancel()
        }
        animator = null
    }

    fun pauseProgress() {
        // Does nothing until startProgress has created an animator.
        animator?.pause()
    }

    fun resumeProgress() {
        animator?.resume()
    }

    fun setCallback(callback: ProgressCallback) {
        this.callback = callback
    }

    fun setDuration(duration: Long) {
        this.duration = duration
    }

    fun setMax() {
        setMaxWithoutCallback()
        callback?.onFinishProgress()
    }

    fun setMaxWithoutCallback() {
        with(binding.progressBar) {
            progress = 100
        }
        // Listeners are removed so that cancelling fires no finish callback; only setMax reports
        // one, explicitly.
        animator?.apply {
            removeAllListeners()
            cancel()
        }
    }

    fun setMin() {
        setMinWithoutCallback()
        callback?.onFinishProgress()
    }

    fun setMinWithoutCallback() {
        with(binding.progressBar) {
            progress = 0
        }
        animator?.apply {
            removeAllListeners()
            cancel()
        }
    }

    fun setProgressBarColor(@ColorInt progressColor: Int) {
        binding.progressBar.progressDrawable = ColorUtils.setTintForDrawable(
            binding.progressBar.progressDrawable,
            progressColor
        )
    }

    fun setStartOffset(startOffset: Long) {
        this.startOffset = startOffset
    }

    fun startProgress() {
        clear()
        // The animator is stored only after it has been started.
        animator = ObjectAnimator.ofInt(binding.progressBar, "progress", 0, 100).apply {
            setInterpolator(LinearInterpolator())

            // startOffset must not exceed duration, because the animator rejects a negative
            // duration.
            duration = this@PausableProgressBar.duration - this@PausableProgressBar.startOffset
            startDelay = this@PausableProgressBar.startOffset

            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    callback?.onStartProgress()
                }

                override fun onAnimationEnd(animation: Animator) {
                    callback?.onFinishProgress()
                }
            })
            start()
        }
    }

    interface ProgressCallback {
        fun onStartProgress()
        fun onFinishProgress()
    }
}

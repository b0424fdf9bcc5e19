/*
 * Draws a switch-like bar with four visual states (OFF, PROGRESS, ON, DISABLED) and can run a
 * repeating attention pulse. Attribute setters only store their values until construction has
 * finished. After that they update the views directly, but only when their state is the current
 * one. setState turns a state into a SwitchViewState through createParams, then applies it at once
 * with changeStateImmediately or runs it as an AnimatorSet built by animateState. Two animator
 * fields are shared: pulseAnimator holds the running state transition, and stateAnimatorSet holds
 * the looping pulse, which schedulePulse starts again after each cycle.
 */
package com.avast.android.ui.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.animation.doOnStart
import androidx.core.view.isVisible
import com.avast.android.ui.R
import com.avast.android.ui.databinding.UiViewThreeStateSwitchBinding
import com.avast.android.ui.utils.ColorUtils
import kotlin.LazyThreadSafetyMode.NONE

/**
 * Has 4 states OFF, ON, DISABLED, PROGRESS, all of them looks pretty different. Use this widget when you need a view
 * that appears very differently in all these 4 states.
 *
 * There are implemented 4 state of switch bar: off, on, disabled and progress.
 *
 * The different states differ in:
 *  - width of the bar
 *  - colors of the bar
 *  - content within the bar
 *  - thumb button position within the bar
 *  - thumb button icon
 *
 *  It is possible to add optional secondary text in the switch bar. This feature works only
 *  for 'on' state.
 */
class ThreeStateSwitchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Backing field for state; it stays uninitialized until the setState call in init, so
     * isStateSet must be checked before any read that can happen earlier.
     */
    private lateinit var _state: State
    val state: State
        get() = _state
    /**
     * Holds the AnimatorSet built by animateState while a state transition plays; its end listener
     * resets this to null, and isPulseRunning reads it.
     */
    private var pulseAnimator: Animator? = null
    var secondaryOnText: String? = null
        set(value) {
            field = value
            // The view shows a non-null value only in the ON state here. The ON params show the
            // text only when it is not blank.
            binding.secondaryText.isVisible = isStateSet && state == State.ON && value != null
            // The text is stored on the view even when it is hidden, so it is already in place
            // when the ON state makes it visible.
            binding.secondaryText.text = value
        }

    /**
     * Is false only while the constructor runs, before setState first assigns _state.
     */
    private val isStateSet: Boolean
        get() = this::_state.isInitialized

    /**
     * Static widths.
     */
    val offWidth: Int
    /**
     * Progress and disabled widths fall back to offWidth when their attributes are absent; all
     * four widths are fixed once construction ends.
     */
    val progressWidth: Int
    val onWidth: Int
    val disabledWidth: Int

    /**
     * Assigned in init before any attribute is read; every view access in this class goes through
     * it.
     */
    private val binding: UiViewThreeStateSwitchBinding

    /**
     * Color values.
     */
    private val onBackgroundThemeColorLazy =
        lazy(NONE) { ColorUtils.resolveColor(context, com.google.android.material.R.attr.colorOnBackground) }
    /**
     * Each theme color is resolved only on first read, here when init needs it as an attribute
     * default; NONE skips the synchronization of the lazy delegate.
     */
    private val onBackgroundThemeColor by onBackgroundThemeColorLazy
    private val onBackgroundLightColorLazy =
        lazy(NONE) { ColorUtils.resolveColor(context, R.attr.colorOnBackgroundLight) }
    private val onBackgroundLightColor by onBackgroundLightColorLazy
    private val onBackgroundSecondaryColorLazy =
        lazy(NONE) { ColorUtils.resolveColor(context, R.attr.colorOnBackgroundSecondary) }
    private val onBackgroundSecondaryColor by onBackgroundSecondaryColorLazy
    private val criticalColorLazy = lazy(NONE) { ColorUtils.resolveColor(context, R.attr.colorCritical) }
    private val criticalColor by criticalColorLazy
    private val successColorLazy = lazy(NONE) { ColorUtils.resolveColor(context, R.attr.colorSuccess) }
    private val successColor by successColorLazy
    private val onCriticalColorLazy = lazy(NONE) { ColorUtils.resolveColor(context, R.attr.colorOnCritical) }
    private val onCriticalColor by onCriticalColorLazy
    private val onSuccessColorLazy = lazy(NONE) { ColorUtils.resolveColor(context, R.attr.colorOnSuccess) }
    private val onSuccessColor by onSuccessColorLazy

    /**
     * Dimensions.
     */
    private val gridTenSizeLazy = lazy { context.resources.getDimensionPixelSize(R.dimen.grid_10) }
    /**
     * grid_10 and grid_1 pixel sizes are the only dimensions createParams uses to place the thumb
     * and the text inside the bar.
     */
    private val gridTenSize by gridTenSizeLazy
    private val gridOneSizeLazy = lazy { context.resources.getDimensionPixelSize(R.dimen.grid_1) }
    private val gridOneSize by gridOneSizeLazy

    /**
     * Public read-only access to the same inflated binding.
     */
    val viewBinding: UiViewThreeStateSwitchBinding
        get() = binding

    /**
     * Recycled at the end of init, so it must not be read anywhere after construction.
     */
    private val styledAttributes: TypedArray

    /**
     * =================================
     * Attributes
     * =================================
     */
    var animationDuration: Long = 0
    /**
     * Turning this on schedules the pulse, and turning it off cancels the pulse set; during init
     * the early return leaves scheduling to the end of the constructor.
     */
    var isPulseEnabled: Boolean = false
        set(value) {
            field = value
            if (!isReady) return
            if (value) {
                schedulePulse()
            } else {
                cancelPulse()
            }
        }
    /**
     * Only calls schedulePulse; a pulse cycle already running is not cancelled when this becomes
     * true outside OFF.
     */
    var pulseWhenOffOnly: Boolean = false
        set(value) {
            field = value
            if (!isReady) return
            schedulePulse()
        }
    /**
     * This setter and the three pulse setters after it cancel the current pulse set and rebuild it
     * with the new timing; restartPulse does not itself start the new set.
     */
    var pulseScaleDuration: Long = 0
        set(value) {
            field = value
            if (!isReady) return
            restartPulse()
        }
    var pulseFadeDuration: Long = 0
        set(value) {
            field = value
            if (!isReady) return
            restartPulse()
        }
    var pulseInitialAlpha: Float = 0f
        set(value) {
            field = value
            if (!isReady) return
            restartPulse()
        }
    var timeBetweenPulses: Long = 0
        set(value) {
            field = value
            if (!isReady) return
            restartPulse()
        }

    /**
     * Read only once in init, where it decides whether the root container wraps its content or
     * gets a fixed size.
     */
    var adjustSizeIfPulseDisabled: Boolean = false

    /**
     * -------------------------
     *  Off state attributes
     * -------------------------
     */
    @ColorInt
    var offTextColor: Int = 0
        set(value) {
            field = value
            // Every state attribute setter returns here during construction, which stores only the
            // field; setState(OFF) in init then applies the stored values to the views.
            if (!isReady) return
            // While a state transition runs, its color animators own the text color, so the new
            // value is stored but not applied here.
            if (state == State.OFF && !isPulseRunning()) {
                binding.statusText.setTextColor(value)
            }
        }
    var offText: String = ""
        set(value) {
            field = value
            if (!isReady) return
            if (state == State.OFF) {
                binding.statusText.text = value
            }
        }
    var offContentDescription: String? = null
        set(value) {
            field = value
            if (!isReady) return
            if (state == State.OFF) {
                contentDescription = value
            }
        }

    @DrawableRes
    var offIcon: Int = 0
        set(value) {
            field = value
            if (!isReady) return
            if (state == State.OFF && !isPulseRunning()) {
                binding.thumbIcon.setImageResource(value)
            }
        }

    @ColorInt
    var offBackgroundColor: Int = 0
        set(value) {
            field = value
            if (!isReady) return
            // Background tints apply only when OFF is the current state. The main background is
            // skipped during a transition, and the pulse background is skipped while the pulse set
            // runs.
            if (state == State.OFF) {
                if (!isPulseRunning()) {
                    binding.background.imageTintList = ColorStateList.valueOf(value)
                }
                if (!isStateAnimating()) {
                    binding.pulseBackground.imageTintList = ColorStateList.valueOf(value)
                }
            }
        }

    /**
     * -------------------------
     *  Progress state attributes
     * -------------------------
     */
    @ColorInt
    var progressBackgroundColor: Int = 0
        set(value) {
            field = value
            if (!isReady) return
            if (state == State.PROGRESS) {
                if (!isPulseRunning()) {
                    binding.background.imageTintList = ColorStateList.valueOf(value)
                }
                if (!isStateAnimating()) {
                    binding.pulseBackground.imageTintList = ColorStateList.valueOf(value)
                }
            }
        }
    var progressContentDescription: String? = null
        set(value) {
            field = value
            if (!isReady) return
            if (state == State.PROGRESS) {
                contentDescription = value
            }
        }

    /**
     * -------------------------
     *  On state attributes
     * -------------------------
     */
    @ColorInt
    var onTextColor: Int = 0
        set(value) {
            field = value
            if (!isReady) return
            if (state == State.ON && !isPulseRunning()) {
                binding.statusText.setTextColor(value)
                binding.secondaryText.setTextColor(value)
            }
        }
    var onText: String = ""
        set(value) {
            field = value
            if (!isReady) return
            if (state == State.ON) {
                binding.statusText.text = value
            }
        }
    var onContentDescription: String? = null
        set(value) {
            field = value
            if (!isReady) return
            if (state == State.ON) {
                contentDescription = value
            }
        }

    @DrawableRes
    var onIcon: Int = 0
        set(value) {
            field = value
            if (!isReady) return
            if (state == State.ON && !isPulseRunning()) {
                binding.thumbIcon.setImageResource(value)
            }
        }

    @ColorInt
    var onBackgroundColor: Int = 0
        set(value) {
            field = value
            if (!isReady) return
            if (state == State.ON) {
                if (!isPulseRunning()) {
                    binding.background.imageTintList = ColorStateList.valueOf(value)
                }
                if (!isStateAnimating()) {
                    binding.pulseBackground.imageTintList = ColorStateList.valueOf(value)
                }
            }
        }

    /**
     * -------------------------
     *  Disabled state attributes
     * -------------------------
     */
    @ColorInt
    var disabledTextColor: Int = 0
        set(value) {
            field = value
            if (!isReady) return
            if (state == State.DISABLED && !isPulseRunning()) {
                binding.statusText.setTextColor(value)
                binding.secondaryText.setTextColor(value)
            }
        }
    var disabledText: String = ""
        set(value) {
            field = value
            if (!isReady) return
            if (state == State.DISABLED) {
                binding.statusText.text = value
            }
        }
    var disabledContentDescription: String? = null
        set(value) {
            field = value
            if (!isReady) return
            if (state == State.DISABLED) {
                contentDescription = value
            }
        }

    @DrawableRes
    var disabledIcon: Int = 0
        set(value) {
            field = value
            if (!isReady) return
            if (state == State.DISABLED && !isPulseRunning()) {
                binding.thumbIcon.setImageResource(value)
            }
        }

    @ColorInt
    var disabledBackgroundColor: Int = 0
        set(value) {
            field = value
            if (!isReady) return
            if (state == State.DISABLED) {
                if (!isPulseRunning()) {
                    binding.background.imageTintList = ColorStateList.valueOf(value)
                }
                if (!isStateAnimating()) {
                    binding.pulseBackground.imageTintList = ColorStateList.valueOf(value)
                }
            }
        }

    private var isReady = false
    private lateinit var stateAnimatorSet: AnimatorSet

    override fun setOnClickListener(listener: OnClickListener?) {
        val onClickListener = OnClickListener {
            // Because && binds tighter than ||, OFF accepts a click even during a transition,
            // while ON accepts one only when no transition runs; PROGRESS and DISABLED never pass
            // it on.
            val canPerformClick = isPulseRunning().not() && state == State.ON || state == State.OFF
            if (canPerformClick) {
                // Haptic feedback is given even when listener is null, as long as the state check
                // passes.
                performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK)
                listener?.onClick(it)
            }
        }
        // The wrapper goes on the switch container rather than on this view, so only taps on the
        // bar itself reach it.
        binding.switchContainer.setOnClickListener(onClickListener)
    }

    init {
        // Inflates the layout and attaches it to this FrameLayout.
        binding = UiViewThreeStateSwitchBinding.inflate(LayoutInflater.from(context), this, true)
        styledAttributes =
            context.obtainStyledAttributes(attrs, R.styleable.ThreeStateSwitchView, defStyleAttr, defStyleRes)

        // Defaults are 300 ms for a transition and, for the pulse, 350 ms scale, 1200 ms fade,
        // alpha 0.2 and 3300 ms between pulses.
        animationDuration = styledAttributes.getInt(
            R.styleable.ThreeStateSwitchView_uiThreeStateSwitchAnimationDuration,
            300,
        ).toLong()
        isPulseEnabled = styledAttributes.getBoolean(
            R.styleable.ThreeStateSwitchView_uiThreeStateSwitchPulseEnabled,
            false,
        )
        // The default is true, so unless the attribute is set the pulse runs only in OFF.
        pulseWhenOffOnly = styledAttributes.getBoolean(
            R.styleable.ThreeStateSwitchView_uiThreeStateSwitchPulseWhenOffOnly,
            true,
        )
        pulseScaleDuration = styledAttributes.getInt(
            R.styleable.ThreeStateSwitchView_uiThreeStateSwitchPulseScaleDuration,
            350,
        ).toLong()
        pulseFadeDuration = styledAttributes.getInt(
            R.styleable.ThreeStateSwitchView_uiThreeStateSwitchPulseFadeDuration,
            1200,
        ).toLong()
        pulseInitialAlpha = styledAttributes.getFloat(
            R.styleable.ThreeStateSwitchView_uiThreeStateSwitchPulseInitialAlpha,
            0.2f,
        )
        timeBetweenPulses = styledAttributes.getInt(
            R.styleable.ThreeStateSwitchView_uiThreeStateSwitchTimeBetweenPulses,
            3300,
        ).toLong()
        adjustSizeIfPulseDisabled = styledAttributes.getBoolean(
            R.styleable.ThreeStateSwitchView_uiThreeStateSwitchAdjustSizeIfPulseDisabled,
            true,
        )

        // Off state
        offWidth = styledAttributes.getDimensionPixelSize(
            R.styleable.ThreeStateSwitchView_uiThreeStateSwitchOffWidth,
            context.resources.getDimensionPixelSize(R.dimen.grid_30),
        )
        // A missing attribute falls back to the OFF string; disabledText below uses the same OFF
        // string by default.
        offText = styledAttributes.getString(R.styleable.ThreeStateSwitchView_uiThreeStateSwitchOffText)
            ?: context.getString(R.string.switch_bar_state_off)
        offTextColor = styledAttributes.getColor(
            R.styleable.ThreeStateSwitchView_uiThreeStateSwitchOffTextColor,
            onCriticalColor,
        )
        offContentDescription = styledAttributes.getString(
            R.styleable.ThreeStateSwitchView_uiThreeStateSwitchOffContentDescription,
        )
        offIcon = styledAttributes.getResourceId(
            R.styleable.ThreeStateSwitchView_uiThreeStateSwitchOffIcon,
            R.drawable.ui_ic_close,
        )
        // Progress uses the same critical color by default, so OFF and PROGRESS look alike unless
        // the attribute is set.
        offBackgroundColor = styledAttributes.getColor(
            R.styleable.ThreeStateSwitchView_uiThreeStateSwitchOffBackgroundColor,
            criticalColor,
        )

        // Progress state
        progressWidth = styledAttributes.getDimensionPixelSize(
            R.styleable.ThreeStateSwitchView_uiThreeStateSwitchProgressWidth,
            offWidth,
        )
        // No content description is set for a state whose attribute is absent, so setState clears
        // contentDescription to null for it.
        progressContentDescription = styledAttributes.getString(
            R.styleable.ThreeStateSwitchView_uiThreeStateSwitchProgressContentDescription,
        )
        progressBackgroundColor = styledAttributes.getColor(
            R.styleable.ThreeStateSwitchView_uiThreeStateSwitchProgressBackgroundColor,
            criticalColor,
        )

        // On state
        onWidth = styledAttributes.getDimensionPixelSize(
            R.styleable.ThreeStateSwitchView_uiThreeStateSwitchOnWidth,
            context.resources.getDimensionPixelSize(R.dimen.grid_38),
        )
        onText = styledAttributes.getString(R.styleable.ThreeStateSwitchView_uiThreeStateSwitchOnText)
            ?: context.getString(R.string.switch_bar_state_on)
        onTextColor = styledAttributes.getColor(
            R.styleable.ThreeStateSwitchView_uiThreeStateSwitchOnTextColor,
            onSuccessColor,
        )
        onContentDescription = styledAttributes.getString(
            R.styleable.ThreeStateSwitchView_uiThreeStateSwitchOnContentDescription,
        )
        onIcon = styledAttributes.getResourceId(
            R.styleable.ThreeStateSwitchView_uiThreeStateSwitchOnIcon,
            R.drawable.ui_ic_status_checkmark,
        )
        onBackgroundColor = styledAttributes.getColor(
            R.styleable.ThreeStateSwitchView_uiThreeStateSwitchOnBackgroundColor,
            successColor,
        )

        // Disabled state
        disabledWidth = styledAttributes.getDimensionPixelSize(
            R.styleable.ThreeStateSwitchView_uiThreeStateSwitchDisabledWidth,
            offWidth,
        )
        disabledText = styledAttributes.getString(R.styleable.ThreeStateSwitchView_uiThreeStateSwitchDisabledText)
            ?: context.getString(R.string.switch_bar_state_off)
        disabledTextColor = styledAttributes.getColor(
            R.styleable.ThreeStateSwitchView_uiThreeStateSwitchDisabledTextColor,
            onBackgroundSecondaryColor,
        )
        disabledContentDescription = styledAttributes.getString(
            R.styleable.ThreeStateSwitchView_uiThreeStateSwitchDisabledContentDescription,
        )
        disabledIcon = styledAttributes.getResourceId(
            R.styleable.ThreeStateSwitchView_uiThreeStateSwitchDisabledIcon,
            R.drawable.ui_ic_device_wifi_off,
        )
        disabledBackgroundColor = styledAttributes.getColor(
            R.styleable.ThreeStateSwitchView_uiThreeStateSwitchDisabledBackgroundColor,
            onBackgroundLightColor,
        )

        // The pulse set must exist before setState, because setState calls schedulePulse, which
        // reads stateAnimatorSet.isRunning.
        stateAnimatorSet = createPulseAnimator()

        // Thumb and icon colors are the same for all states and are applied once here, not through
        // createParams.
        setThumbColor(
            styledAttributes.getColor(
                R.styleable.ThreeStateSwitchView_uiThreeStateSwitchThumbColor,
                onBackgroundThemeColor,
            ),
        )
        setThumbIconColor(
            styledAttributes.getColor(
                R.styleable.ThreeStateSwitchView_uiThreeStateSwitchThumbIconColor,
                onCriticalColor,
            ),
        )

        // Every attribute read has to come before this line.
        styledAttributes.recycle()

        // Wrap content only when pulsing is off and size adjustment is allowed
        binding.rootContainer.layoutParams = if (!isPulseEnabled && adjustSizeIfPulseDisabled) {
            LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        } else {
            // The fixed width is twice the widest state, the same factor as the 2× scale the pulse
            // background grows to; the height comes from grid_24.
            LayoutParams(
                maxOf(onWidth, offWidth, progressWidth, disabledWidth) * 2,
                context.resources.getDimensionPixelSize(R.dimen.grid_24),
            )
        }

        // On this first call the old state is defaultState (OFF), so both parameter sets describe
        // OFF and the views get the stored OFF attributes without animation.
        setState(State.OFF, animate = false)
        // From here on the attribute setters update views, and secondaryOnText can read state.
        isReady = true
        // The scheduling inside setState already ran; starting the pulse twice is prevented
        // because schedulePulse does nothing while the pulse set is running.
        schedulePulse()
    }

    /**
     * Ends any running transition, ignores a repeated state, builds parameters for the old and new
     * state, then animates or jumps to the new one, and finally lets the pulse restart if the new
     * state allows it.
     */
    fun setState(newState: State, animate: Boolean = true) {
        // Finish a running state change animation first
        if (isPulseRunning()) {
            // end() jumps the transition to its final values and fires its end listener, which
            // clears pulseAnimator before the new transition is created.
            pulseAnimator?.end()
        }

        // The equality check comes after ending the transition, so setting the current state again
        // still finishes an animation in progress.
        if (isStateSet && newState == state) return

        val oldState = if (isStateSet) state else defaultState
        _state = newState

        // Both parameter sets are built from the current attribute values, so an attribute changed
        // since the old state was entered is the starting point of the animation.
        val oldViewParams = createParams(oldState)
        val newViewParams = createParams(newState)

        // Set at once, even when the visual change is animated.
        contentDescription = newViewParams.contentDescription

        if (animate) {
            animateState(oldViewParams, newViewParams)
        } else {
            changeStateImmediately(newViewParams)
        }

        // A pulse cycle already running is not cancelled here; when it ends, its listener calls
        // schedulePulse, which then declines to start it again in a state that does not allow
        // pulsing.
        schedulePulse()
    }

    /**
     * Tints the thumb background for every state; it is not part of the per-state parameters.
     */
    fun setThumbColor(@ColorInt color: Int) {
        binding.thumbBackground.backgroundTintList = ColorStateList.valueOf(color)
    }

    /**
     * The same color goes to both thumb views, so switching between the icon and the progress
     * indicator keeps the thumb color.
     */
    fun setThumbIconColor(@ColorInt color: Int) {
        binding.thumbIcon.imageTintList = ColorStateList.valueOf(color)
        binding.thumbProgress.setIndicatorColor(color)
    }

    /**
     * Pulse handling.
     */
    private fun isPulseRunning(): Boolean {
        // Reports whether a state transition from animateState is playing, not the pulse loop.
        return pulseAnimator?.isRunning == true
    }

    private fun isStateAnimating(): Boolean {
        // Reports whether the looping pulse set is running.
        return stateAnimatorSet.isRunning
    }

    /**
     * The old set is cancelled and replaced so that later starts use the current pulse durations,
     * alpha and delay.
     */
    private fun restartPulse() {
        stateAnimatorSet.cancel()
        stateAnimatorSet = createPulseAnimator()
    }

    private fun schedulePulse() {
        // Example: with pulseWhenOffOnly true, the state ON gives false and OFF gives true; with
        // it false, every state gives true.
        val canPulse = when {
            pulseWhenOffOnly && state != State.OFF -> false
            else -> true
        }

        if (!isStateAnimating() && isPulseEnabled && canPulse) {
            // Posting starts the set on a later pass of the UI message loop, not inside the
            // current call.
            post { stateAnimatorSet.start() }
        }
    }

    private fun cancelPulse() {
        stateAnimatorSet.cancel()
    }

    /**
     * State handling.
     */
    private fun changeStateImmediately(newParams: SwitchViewState) {
        // Writes every value of newParams straight into the views; the same fields are the ones
        // animateState interpolates.
        with(binding) {
            val bgX = switchContainer.layoutParams
            bgX.width = newParams.bgWidthPx
            switchContainer.layoutParams = bgX
            val bgY = pulseBackground.layoutParams
            bgY.width = newParams.bgWidthPx
            pulseBackground.layoutParams = bgY
            background.imageTintList = ColorStateList.valueOf(newParams.bgColor)
            pulseBackground.imageTintList = ColorStateList.valueOf(newParams.bgColor)

            statusText.text = newParams.text
            statusText.setTextColor(newParams.textColor)
            secondaryText.setTextColor(newParams.textColor)
            secondaryText.isVisible = newParams.secondaryTextVisible

            // The cast needs the thumb and text containers to have FrameLayout layout params,
            // since marginStart is set through them.
            val thumbBg = thumbContainer.layoutParams as LayoutParams
            thumbBg.marginStart = newParams.thumbMarginPx
            thumbContainer.layoutParams = thumbBg

            // The hidden thumb view gets alpha 0 rather than being removed, because transitions
            // fade the two views against each other.
            when (newParams.thumbType) {
                is ThumbType.Icon -> {
                    thumbIcon.setImageResource(newParams.thumbType.iconRes)
                    thumbIcon.alpha = 1f
                    thumbProgress.alpha = 0f
                }

                is ThumbType.ProgressBar -> {
                    thumbProgress.alpha = 1f
                    thumbIcon.alpha = 0f
                }
            }

            // PROGRESS gives textAlpha 0, which hides the text while keeping its width and margin
            // set.
            val text = textContainer.layoutParams as LayoutParams
            textContainer.alpha = newParams.textAlpha
            text.width = newParams.textWidthPx
            text.marginStart = newParams.textMarginPx
            textContainer.layoutParams = text
        }
    }

    /**
     * Background, pulse background, text colors and margins animate in parallel over
     * animationDuration, while the thumb and text each play their own fade-out then fade-in inside
     * that same span.
     */
    private fun animateState(oldParams: SwitchViewState, newParams: SwitchViewState) {
        val bgAnimation = listOfNotNull(
            // Main container
            widthAnimator(binding.switchContainer, oldParams.bgWidthPx, newParams.bgWidthPx).apply {
                interpolator = AccelerateDecelerateInterpolator()
            },
            // Pulse background
            widthAnimator(binding.pulseBackground, oldParams.bgWidthPx, newParams.bgWidthPx).apply {
                interpolator = AccelerateDecelerateInterpolator()
            },
            tintAnimator(binding.pulseBackground, oldParams.bgColor, newParams.bgColor),
            // Background
            tintAnimator(binding.background, oldParams.bgColor, newParams.bgColor),
            // Text
            textColorAnimator(binding.statusText, oldParams.textColor, newParams.textColor),
            textColorAnimator(binding.secondaryText, oldParams.textColor, newParams.textColor),
            // Thumb
            marginAnimator(binding.thumbContainer, oldParams.thumbMarginPx, newParams.thumbMarginPx),
            // Text container
            marginAnimator(binding.textContainer, oldParams.textMarginPx, newParams.textMarginPx),
        ).onEach { it.duration = animationDuration }

        // With the default 300 ms, the thumb fades out for 150 ms and then in for 150 ms, ending
        // together with the width animations.
        val thumbAnimations = createThumbAnimators(oldParams, newParams)
        val textAnimations = createTextAnimators(oldParams, newParams)

        // Each play call adds its own group to the set, and all three groups start when the set
        // starts.
        AnimatorSet().apply {
            playTogether(bgAnimation)
            playSequentially(thumbAnimations)
            playSequentially(textAnimations)
            addListener(
                object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}

                    // Clearing the field on end lets the attribute setters apply their values
                    // directly again.
                    override fun onAnimationEnd(animation: Animator) {
                        pulseAnimator = null
                    }

                    override fun onAnimationCancel(animation: Animator) {}

                    override fun onAnimationRepeat(animation: Animator) {}
                },
            )
        }.also {
            // The field is assigned before start so isPulseRunning is already true during the
            // first frame.
            pulseAnimator = it
            it.start()
        }
    }

    /**
     * With the default 350 ms scale duration, the bar grows to 1.15× in 150 ms, waits 50 ms and
     * shrinks back in 150 ms. Separately, from 350 ms the pulse background doubles in size while
     * its alpha fades from pulseInitialAlpha to 0 over pulseFadeDuration. The whole set first
     * waits timeBetweenPulses, so with the defaults one cycle takes 3300 + 350 + 1200 = 4850 ms.
     */
    private fun createPulseAnimator() = AnimatorSet().apply {
        startDelay = timeBetweenPulses
        playSequentially(
            // Background
            scaleAnimator(
                binding.switchContainer,
                1f,
                1.15f,
            ).apply {
                // Three sevenths of the scale duration, e.g. 350 / 7.0 * 3 = 150 ms.
                duration = (pulseScaleDuration / 7.0 * 3).toLong()
            },
            scaleAnimator(
                binding.switchContainer,
                1.15f,
                1f,
            ).apply {
                // One seventh, e.g. 50 ms, so 150 + 50 + 150 fills exactly the 350 ms scale
                // duration.
                startDelay = pulseScaleDuration / 7
                duration = (pulseScaleDuration / 7.0 * 3).toLong()
            },
        )
        // These two form a separate group that starts with the set, not after the shrink; their
        // startDelay of pulseScaleDuration is what lines them up with the end of the bounce.
        playTogether(
            scaleAnimator(
                binding.pulseBackground,
                1f,
                2f,
            ).apply {
                startDelay = pulseScaleDuration
                duration = pulseFadeDuration
            },
            alphaAnimator(
                binding.pulseBackground,
                pulseInitialAlpha,
                0f,
            ).apply {
                startDelay = pulseScaleDuration
                duration = pulseFadeDuration
            },
        )

        addListener(
            object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}

                // Re-entering schedulePulse makes the pulse loop, as long as it is still enabled
                // and the current state allows it.
                override fun onAnimationEnd(animation: Animator) {
                    schedulePulse()
                }

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationRepeat(animation: Animator) {}
            },
        )
    }

    /**
     * Returns the fade-out of the old thumb view followed by the fade-in of the new one, for
     * animateState to play in sequence.
     */
    private fun createThumbAnimators(
        oldParams: SwitchViewState,
        newParams: SwitchViewState,
    ): List<Animator> {
        val out = when (oldParams.thumbType) {
            is ThumbType.Icon -> alphaAnimator(binding.thumbIcon, 1f, 0f)
            is ThumbType.ProgressBar -> alphaAnimator(binding.thumbProgress, 1f, 0f)
        }
        val `in` = when (newParams.thumbType) {
            is ThumbType.Icon -> alphaAnimator(binding.thumbIcon, 0f, 1f).apply {
                // The icon resource is swapped only when the fade-in starts, so the old icon stays
                // visible while it fades out; ICON to ICON transitions reuse the same view this
                // way.
                doOnStart {
                    viewBinding.thumbIcon.setImageResource(newParams.thumbType.iconRes)
                }
            }
            is ThumbType.ProgressBar -> alphaAnimator(binding.thumbProgress, 0f, 1f)
        }
        // Each half gets animationDuration / 2 with integer division, e.g. 301 ms gives two 150 ms
        // halves.
        return listOf(out, `in`).onEach { it.duration = animationDuration / 2 }
    }

    /**
     * Returns a single fade when PROGRESS is involved, or a fade-out then fade-in otherwise; the
     * text content and width change only when the visible fade-in starts.
     */
    private fun createTextAnimators(
        oldParams: SwitchViewState,
        newParams: SwitchViewState,
    ): List<Animator> {
        val updateContainerAnimatorListener = object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                with(viewBinding) {
                    // Update after the out animation and before the in animation
                    val layoutParams = textContainer.layoutParams
                    layoutParams.width = newParams.textWidthPx
                    textContainer.layoutParams = layoutParams
                    statusText.text = newParams.text
                    secondaryText.isVisible = newParams.secondaryTextVisible
                }
            }
        }
        // PROGRESS has textAlpha 0, so one fade covers the whole duration, e.g. ON to PROGRESS
        // goes from 1 to 0 and PROGRESS to OFF from 0 to 1.
        return if (oldParams.state == State.PROGRESS || newParams.state == State.PROGRESS) {
            listOf(
                alphaAnimator(binding.textContainer, oldParams.textAlpha, newParams.textAlpha).apply {
                    // The listener is added only for a fade-in, so entering PROGRESS keeps the old
                    // text and width while they fade away.
                    if (newParams.textAlpha == 1f) addListener(updateContainerAnimatorListener)
                    duration = animationDuration
                },
            )
        } else {
            // Between two text-showing states the text fades to 0 and back to 1, each half lasting
            // animationDuration / 2.
            listOf(
                alphaAnimator(binding.textContainer, 1f, 0f).apply {
                    duration = animationDuration / 2
                },
                alphaAnimator(binding.textContainer, 0f, 1f).apply {
                    duration = animationDuration / 2
                    // The new text and visibility are applied at the start of the fade-in, after
                    // the fade-out has finished.
                    addListener(updateContainerAnimatorListener)
                },
            )
        }
    }

    /**
     * Builds the geometry, colors and content of one state from the current attribute fields and
     * the two grid sizes; the call is repeated on each setState, so attribute changes show up in
     * the next transition.
     */
    private fun createParams(state: State): SwitchViewState = when (state) {
        // Thumb at the start edge with the text after it. Example with grid_10 = 40 px, grid_1 = 4
        // px and offWidth = 120: text margin 44 and text width 76.
        State.OFF -> SwitchViewState(
            state = State.OFF,
            contentDescription = offContentDescription,
            bgColor = offBackgroundColor,
            bgWidthPx = offWidth,
            thumbMarginPx = 0,
            thumbType = ThumbType.Icon(offIcon),
            textWidthPx = offWidth - gridTenSize - gridOneSize,
            textMarginPx = gridTenSize + gridOneSize,
            textColor = offTextColor,
            textAlpha = 1f,
            text = offText,
            secondaryTextVisible = false,
        )
        // Thumb centered with the text hidden, reusing the OFF text and color. Example with
        // progressWidth = 120 and the same grid sizes: thumb margin (120 - 40) / 2 - 4 = 36, text
        // margin (40 - 4) / 2 = 18.
        State.PROGRESS -> SwitchViewState(
            state = State.PROGRESS,
            contentDescription = progressContentDescription,
            bgColor = progressBackgroundColor,
            bgWidthPx = progressWidth,
            thumbMarginPx = (progressWidth - gridTenSize) / 2 - gridOneSize,
            thumbType = ThumbType.ProgressBar,
            textWidthPx = progressWidth - gridTenSize - gridOneSize,
            textMarginPx = (gridTenSize - gridOneSize) / 2,
            textColor = offTextColor,
            textAlpha = 0f,
            text = offText,
            secondaryTextVisible = false,
        )
        // Thumb at the end edge with the text starting at 0. Example with onWidth = 152: thumb
        // margin 152 - 40 - 8 = 104 and text width 108; the secondary line is shown only for
        // non-blank text.
        State.ON -> SwitchViewState(
            state = State.ON,
            contentDescription = onContentDescription,
            bgColor = onBackgroundColor,
            bgWidthPx = onWidth,
            thumbMarginPx = onWidth - gridTenSize - gridOneSize * 2,
            thumbType = ThumbType.Icon(onIcon),
            textWidthPx = onWidth - gridTenSize - gridOneSize,
            textMarginPx = 0,
            textColor = onTextColor,
            textAlpha = 1f,
            text = onText,
            secondaryTextVisible = secondaryOnText?.isNotBlank() == true,
        )
        // Laid out like OFF but with its own width, colors, text and icon.
        State.DISABLED -> SwitchViewState(
            state = State.DISABLED,
            contentDescription = disabledContentDescription,
            bgColor = disabledBackgroundColor,
            bgWidthPx = disabledWidth,
            thumbMarginPx = 0,
            thumbType = ThumbType.Icon(disabledIcon),
            textWidthPx = disabledWidth - gridTenSize - gridOneSize,
            textMarginPx = gridTenSize + gridOneSize,
            textColor = disabledTextColor,
            textAlpha = 1f,
            text = disabledText,
            secondaryTextVisible = false,
        )
    }

    /**
     * Helper methods.
     */
    private fun alphaAnimator(view: View, fromAlpha: Float, toAlpha: Float) =
        ValueAnimator.ofFloat(fromAlpha, toAlpha).apply {
            // Each helper below only creates an animator; the caller sets its duration, delay and
            // interpolator.
            addUpdateListener { view.alpha = it.animatedValue as Float }
        }

    /**
     * ArgbEvaluator blends the alpha, red, green and blue channels separately, which a plain
     * integer interpolation of packed colors would not do.
     */
    private fun tintAnimator(imageView: ImageView, @ColorInt fromColor: Int, @ColorInt toColor: Int) =
        ValueAnimator.ofInt(fromColor, toColor).apply {
            setEvaluator(ArgbEvaluator())
            addUpdateListener { imageView.imageTintList = ColorStateList.valueOf(it.animatedValue as Int) }
        }

    /**
     * Scales both axes by the same factor, so the view keeps its proportions while it pulses.
     */
    private fun scaleAnimator(view: View, fromScale: Float, toScale: Float) =
        ValueAnimator.ofFloat(fromScale, toScale).apply {
            addUpdateListener {
                val animatedValue = it.animatedValue as Float
                view.scaleX = animatedValue
                view.scaleY = animatedValue
            }
        }

    /**
     * Same channel-wise color blending as tintAnimator, applied to a text color.
     */
    private fun textColorAnimator(textView: TextView, @ColorInt fromColor: Int, @ColorInt toColor: Int) =
        ValueAnimator.ofInt(fromColor, toColor).apply {
            setEvaluator(ArgbEvaluator())
            addUpdateListener { textView.setTextColor(it.animatedValue as Int) }
        }

    /**
     * Writes the layout params back on each frame; setLayoutParams requests a new layout, so the
     * changed width takes effect.
     */
    private fun widthAnimator(view: View, fromWidthPx: Int, toWidthPx: Int) =
        ValueAnimator.ofInt(fromWidthPx, toWidthPx).apply {
            addUpdateListener {
                val layoutParams = view.layoutParams
                layoutParams.width = it.animatedValue as Int
                view.layoutParams = layoutParams
            }
        }

    /**
     * Needs the view's layout params to be FrameLayout params, as the thumb and text containers
     * are.
     */
    private fun marginAnimator(view: View, fromMarginPx: Int, toMarginPx: Int) =
        ValueAnimator.ofInt(fromMarginPx, toMarginPx).apply {
            addUpdateListener {
                (view.layoutParams as LayoutParams).marginStart = it.animatedValue as Int
                // Assigning the same params object again is what makes the view lay out again with
                // the new margin.
                view.layoutParams = view.layoutParams
            }
        }

    companion object {
        /**
         * The state assumed as the old one during the first setState, before _state has been set.
         */
        private val defaultState = State.OFF
    }
}

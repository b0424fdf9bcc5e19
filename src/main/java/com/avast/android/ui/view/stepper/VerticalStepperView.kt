/*
 * Lays out one item view per step in a vertical column, with a spacer between neighbouring items,
 * and marks each step as done, selected or normal relative to currentStep. Assigning steps
 * rebuilds every child view and then refreshes their states. Assigning currentStep or any color or
 * title appearance only refreshes states on the existing views. nextStep and prevStep move
 * currentStep within range, and its setter performs the refresh. Styled XML attributes are read
 * once during construction.
 */
package com.avast.android.ui.view.stepper

import android.animation.LayoutTransition
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Space
import androidx.core.graphics.drawable.DrawableCompat
import com.avast.android.ui.R

class VerticalStepperView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    var steps = emptyList<Step>()
        set(value) {
            field = value
            // The rebuild must run before the refresh, because updateStep indexes itemViews by
            // step index and would read stale or missing views otherwise.
            rebuildViews()
            refreshSteps()
        }

    var animationDuration = 0L
    /**
     * The value is not clamped. With three steps, a value of 5 marks every step done and selects
     * none.
     */
    var currentStep = 0
        set(value) {
            field = value
            refreshSteps()
        }

    var normalColor: Int = 0
        set(value) {
            field = value
            refreshSteps()
        }

    var activatedColor: Int = 0
        set(value) {
            field = value
            refreshSteps()
        }

    var doneColor: Int = 0
        set(value) {
            field = value
            refreshSteps()
        }

    var activatedTextColor: ColorStateList? = null
        set(value) {
            field = value
            refreshSteps()
        }
    var itemTitleTextAppearance: Int = 0
        set(value) {
            field = value
            refreshSteps()
        }
    /**
     * Unlike the colors above, changing lineColor or doneIcon does not trigger a refresh.
     */
    var lineColor: Int = 0
    /**
     * Assigned only when the done-icon attribute is present in XML or by a caller.
     */
    lateinit var doneIcon: Drawable

    private val itemViews = mutableListOf<VerticalStepperItemView>()

    init {
        orientation = VERTICAL
        layoutTransition = LayoutTransition()
        // CHANGING also animates children whose bounds change without being added or removed, such
        // as an item resizing when its state switches.
        layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
        // Without attrs, every color keeps its zero default. The setters called here refresh
        // nothing yet, because steps is still empty.
        attrs?.let {
            val a = context.obtainStyledAttributes(it, R.styleable.VerticalStepperView, defStyleAttr, R.style.UI_Stepper)
            normalColor = a.getColor(R.styleable.VerticalStepperView_uiStepperNormalColor, normalColor)
            activatedColor = a.getColor(R.styleable.VerticalStepperView_uiStepperActivatedColor, activatedColor)
            doneColor = a.getColor(R.styleable.VerticalStepperView_uiStepperDoneColor, doneColor)
            activatedTextColor = a.getColorStateList(R.styleable.VerticalStepperView_uiStepperActivatedTextColor)
            animationDuration = a.getInt(R.styleable.VerticalStepperView_uiStepperAnimationDuration, animationDuration.toInt()).toLong()
            lineColor = a.getColor(R.styleable.VerticalStepperView_uiStepperLineColor, lineColor)
            itemTitleTextAppearance = a.getResourceId(R.styleable.VerticalStepperView_uiStepperItemTitleTextAppearance, itemTitleTextAppearance)

            if (a.hasValue(R.styleable.VerticalStepperView_uiStepperDoneIcon)) {
                doneIcon = a.getDrawable(R.styleable.VerticalStepperView_uiStepperDoneIcon)!!
                val doneIconColor = a.getColor(R.styleable.VerticalStepperView_uiStepperDoneIconColor, 0)
                DrawableCompat.setTint(DrawableCompat.wrap(doneIcon), doneIconColor)
            }
            a.recycle()
        }
    }

    private fun createStepView(index: Int) =
        VerticalStepperItemView(context).apply {
            init(this@VerticalStepperView)
            addView(steps[index].createCustomView(context, this))
            // Item views receive the one-based position, so the first step shows 1.
            setIndex(index + 1)
            setLastStep(index == steps.size - 1)
        }

    private fun rebuildViews() {
        removeAllViews()
        itemViews.clear()
        steps.indices.forEach { i ->
            val itemView = createStepView(i)
            addView(itemView)
            // Spacers go only between items: three steps give three items and two spacers, five
            // children in total. itemViews holds only items, so its index matches the step index.
            if (i < steps.lastIndex) {
                addView(createSpacer())
            }
            itemViews.add(itemView)
        }
    }

    private fun createSpacer() = Space(context).apply {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            resources.getDimensionPixelSize(R.dimen.stepper_item_space_height)
        )
    }

    private fun refreshSteps() {
        steps.indices.forEach {
            updateStep(it)
        }
    }

    private fun updateStep(i: Int) {
        val stepView = itemViews[i]
        when {
            // With currentStep = 1 and three steps, step 0 is done, step 1 is selected and step 2
            // is normal.
            currentStep > i -> stepView.state = VerticalStepperItemView.State.STATE_DONE
            currentStep < i -> stepView.state = VerticalStepperItemView.State.STATE_NORMAL
            else -> stepView.state = VerticalStepperItemView.State.STATE_SELECTED
        }
        // The title is requested after the state is assigned, so the step can supply a different
        // title for each state.
        stepView.setTitle(steps[i].getTitle(stepView.state))
        steps[i].setState(stepView.state, stepView)
    }

    /**
     * With an empty list, this compares against -1, so it is false for any non-negative
     * currentStep.
     */
    fun canNext() = currentStep < steps.size - 1
    fun canPrev() = currentStep > 0
    fun nextStep(): Boolean {
        when {
            canNext() -> {
                // Going through the property setter refreshes every step's state.
                currentStep++
                return true
            }
            else -> return false

        }
    }

    fun prevStep(): Boolean {
        when {
            canPrev() -> {
                currentStep--
                return true
            }
            else -> return false

        }
    }
}

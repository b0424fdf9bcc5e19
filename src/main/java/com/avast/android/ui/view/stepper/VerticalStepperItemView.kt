/*
 * Draws one step of a vertical stepper from an inflated binding that attaches itself as this
 * frame's first child. init copies colours, text appearance and done icon from the stepper, and
 * every assignment to state reruns applyState to recolour the point, swap number and icon, and
 * show or hide the custom view. Until init runs, the colours are 0, so the point stays
 * transparent. addView routes every child after the binding's root into the custom view container.
 */
package com.avast.android.ui.view.stepper

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.widget.TextViewCompat
import com.avast.android.ui.databinding.UiVerticalStepperItemViewLayoutBinding

/**
 * One step of VerticalStepperView: a numbered point (a done icon once the step is done), a title, the line to
 * the next step, and the step's own view, shown only while the step is selected. Views added to this item go
 * into the custom view container.
 */
class VerticalStepperItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    enum class State {
        STATE_NORMAL,
        STATE_SELECTED,
        STATE_DONE
    }

    /**
     * Inflating with attachToRoot true adds the layout's root through addView below while the
     * frame is still empty, which is what its childCount check relies on.
     */
    private val binding = UiVerticalStepperItemViewLayoutBinding.inflate(LayoutInflater.from(context), this, true)

    private var normalColor = 0
    private var activatedColor = 0
    private var doneColor = 0
    private var activatedTextColor: ColorStateList? = null
    /**
     * Stays null when the stepper has no done icon; a done step then keeps showing its number.
     */
    private var doneIcon: Drawable? = null

    /**
     * The setter reapplies the look on every assignment, even of the same value.
     */
    var state: State = State.STATE_NORMAL
        set(value) {
            field = value
            applyState()
        }

    /**
     * Takes colours, text appearance and done icon from the stepper.
     */
    fun init(stepper: VerticalStepperView) {
        normalColor = stepper.normalColor
        activatedColor = stepper.activatedColor
        doneColor = stepper.doneColor
        activatedTextColor = stepper.activatedTextColor
        // Reading the stepper's icon throws UninitializedPropertyAccessException when it was never
        // set; null is used then.
        doneIcon = try {
            stepper.doneIcon
        } catch (e: UninitializedPropertyAccessException) {
            null
        }
        // Zero means no text appearance was given, and the title keeps the layout's style.
        if (stepper.itemTitleTextAppearance != 0) {
            TextViewCompat.setTextAppearance(binding.stepperTitle, stepper.itemTitleTextAppearance)
        }
        binding.stepperLine.setBackgroundColor(stepper.lineColor)
        binding.stepperDoneIcon.setImageDrawable(doneIcon)
        // Reapplied because the colours and icon used by the current state have just changed.
        applyState()
    }

    fun setIndex(index: Int) {
        binding.stepperNumber.text = index.toString()
    }

    fun setLastStep(lastStep: Boolean) {
        // INVISIBLE keeps the line's space while GONE drops the bottom margin, so the last step
        // loses only its spacing.
        binding.stepperLine.visibility = if (lastStep) View.INVISIBLE else View.VISIBLE
        binding.stepperMarginBottom.visibility = if (lastStep) View.GONE else View.VISIBLE
    }

    fun setTitle(title: CharSequence?) {
        binding.stepperTitle.text = title
    }

    override fun addView(child: View?, index: Int, params: ViewGroup.LayoutParams?) {
        // The binding's own root goes into this frame; everything added later is the step's custom view.
        if (childCount == 0) {
            super.addView(child, index, params)
        } else {
            // The index is not passed on, so children land in the container in the order they are
            // added.
            binding.stepperCustomView.addView(child, params)
        }
    }

    private fun applyState() {
        val done = state == State.STATE_DONE
        val color = when (state) {
            State.STATE_NORMAL -> normalColor
            State.STATE_SELECTED -> activatedColor
            State.STATE_DONE -> doneColor
        }
        binding.stepperPointBackground.setBackgroundColor(color)
        // Icon and number share one condition, so exactly one of them is visible: the icon only
        // for a done step that has one.
        binding.stepperDoneIcon.visibility = if (done && doneIcon != null) View.VISIBLE else View.GONE
        binding.stepperNumber.visibility = if (done && doneIcon != null) View.GONE else View.VISIBLE
        val textColor = activatedTextColor
        // The title colour changes only on entering the selected state with a colour given; other
        // states leave it as it is.
        if (state == State.STATE_SELECTED && textColor != null) {
            binding.stepperTitle.setTextColor(textColor)
        }
        binding.stepperCustomView.visibility = if (state == State.STATE_SELECTED) View.VISIBLE else View.GONE
    }
}

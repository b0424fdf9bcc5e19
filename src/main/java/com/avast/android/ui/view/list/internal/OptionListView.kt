/*
 * Implements a button that cycles through up to three labelled options, each styled by its
 * OptionType, and wraps from the last back to the first on each click. setOptionList appends the
 * options in primary, premium, secondary order and selects index 0. It then shows the longest
 * label for one layout pass before restoring the selected one. selectOption applies the option's
 * colors and stroke, records the index and notifies the listener. A listener set before
 * setOptionList therefore also hears the initial selection.
 */
package com.avast.android.ui.view.list.internal

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.annotation.IntRange
import androidx.core.content.ContextCompat
import androidx.core.view.OneShotPreDrawListener
import com.avast.android.ui.view.OptionType
import com.google.android.material.button.MaterialButton

/**
 * This is an internal class not intended to be used publicly.
 */
class OptionListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MaterialButton(context, attrs, defStyleAttr) {
    /**
     * Index into options of the option currently shown; it starts at 0 before any option exists.
     */
    private var selectedIndex = 0

    val selectedOption
        get() = selectedIndex

    private val options: MutableList<Pair<String, OptionType>> = mutableListOf()
    private var optionSelectedListener: OnOptionSelectedListener? = null

    /**
     * Uses a strict comparison, so on equal lengths the earlier option wins; for "Free",
     * "Premium", "Trial" it picks "Premium".
     */
    private fun selectLongerOption(optionList: List<Pair<String, OptionType>>) {
        var longest = ""
        optionList.forEach {
            if (it.first.length > longest.length) longest = it.first
        }

        OneShotPreDrawListener.add(this) {
            // Show the longest option first so the width fits it, then restore the selected one

            text = longest
            addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    // Removes itself first so that only the first layout change after showing the
                    // longest label restores the selection.
                    removeOnLayoutChangeListener(this)
                    optionList.getOrNull(selectedIndex)?.let { text = it.first }
                }
            })
        }
    }

    private fun selectNextOption(view: View) {
        // Wraps around, so with three options index 2 goes to 0; with no options lastIndex is -1,
        // giving 1, which selectOption ignores.
        val selected = if (selectedIndex == options.lastIndex) 0 else selectedIndex + 1
        selectOption(selected)
    }

    fun selectOption(@IntRange(0, 2) option: Int) {
        // Out-of-range indexes are ignored, so with two options a request for index 2 changes
        // nothing.
        if (option >= options.size) return

        val optionPair = options[option]
        val oType = optionPair.second

        backgroundTintList = ContextCompat.getColorStateList(context, oType.backgroundColor)
        text = optionPair.first

        val strokeColor = oType.strokeColor
        // A stroke is drawn only when the type has both a nonzero width resource and a color;
        // otherwise both are cleared so a previous option's stroke does not remain.
        if (oType.strokeWidth != 0 && strokeColor != null) {
            setStrokeColor(ContextCompat.getColorStateList(context, strokeColor))
            strokeWidth = context.resources.getDimension(oType.strokeWidth).toInt()
        } else {
            setStrokeColor(null)
            strokeWidth = 0
        }
        setTextColor(ContextCompat.getColor(context, oType.textColor))

        selectedIndex = option
        // Reports the label just assigned above, together with the new index.
        optionSelectedListener?.onOptionSelected(selectedIndex, text.toString())
    }

    fun setOnOptionSelectedListener(onOptionSelectedListener: OnOptionSelectedListener) {
        optionSelectedListener = onOptionSelectedListener
    }

    /**
     * Null labels are skipped, so indexes shift; with only primary and secondary given, the
     * secondary option is at index 1.
     */
    fun setOptionList(primaryStyleOption: String?, premiumStyleOption: String?, secondaryStyleOption: String?) {
        primaryStyleOption?.let {
            options.add(Pair(it, OptionType.Primary))
        }

        premiumStyleOption?.let {
            options.add(Pair(premiumStyleOption, OptionType.Premium))
        }

        secondaryStyleOption?.let {
            options.add(Pair(it, OptionType.Secondary))
        }

        selectOption(0)
        selectLongerOption(options)
        setOnClickListener { this@OptionListView.selectNextOption(it) }
    }
}

package com.avast.android.ui.view.list

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import androidx.annotation.IntRange
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.avast.android.ui.R
import com.avast.android.ui.view.list.internal.OnOptionSelectedListener
import com.avast.android.ui.view.list.internal.OptionListView

/**
 * An [ActionRow] that presents an option selector.
 *
 * When initialized, it looks at the styled attributes for one of the following:
 * - `uiListRowPrimaryStyleOption`
 * - `uiListRowPremiumStyleOption`
 * - `uiListRowSecondaryStyleOption`
 *
 * If none are specified, the option selector is not shown. When any value is set,
 * the selector is shown.
 */
@Suppress("MagicNumber", "MemberVisibilityCanBePrivate")
public class ActionRowOptionSelector @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ActionRow(context, attrs, defStyleAttr) {
    private var optionView: OptionListView = findViewById(R.id.action_row_option_view)

    init {
        val styledAttributes = context.obtainStyledAttributes(
            attrs,
            R.styleable.BaseRow,
            defStyleAttr,
            0,
        )

        // Each slot accepts either a string resource or a literal string; an unset slot yields
        // null.
        val primary = resolveOptionText(styledAttributes, R.styleable.BaseRow_uiListRowPrimaryStyleOption, context)
        val premium = resolveOptionText(styledAttributes, R.styleable.BaseRow_uiListRowPremiumStyleOption, context)
        val secondary = resolveOptionText(styledAttributes, R.styleable.BaseRow_uiListRowSecondaryStyleOption, context)

        // The selector shows when at least one slot has text; null and empty strings both count as
        // unset.
        if (primary.isNullOrEmpty() && premium.isNullOrEmpty() && secondary.isNullOrEmpty()) {
            // option selector not needed, hide it
            optionView.isVisible = false
        } else {
            optionView.setOptionList(primary, premium, secondary)
            optionView.isVisible = true
            // The option list takes the place of the end view, so the end view is hidden.
            showEndView(false)
        }
    }

    private fun resolveOptionText(styledAttributes: TypedArray, index: Int, context: Context): String? {
        // A resource id of 0 means the attribute was a literal or absent, so fall back to reading
        // it as a string.
        val resourceId = styledAttributes.getResourceId(index, 0)
        return when {
            resourceId != 0 -> context.getString(resourceId)
            else -> styledAttributes.getString(index)
        }
    }

    override fun getLayoutResId(): Int = R.layout.ui_view_action_row_multi_option_selector

    /**
     * @return currently selected option, or -1 if the selector is hidden
     */
    public fun getSelectedOption(): Int = if (optionView.isGone) -1 else optionView.selectedOption

    /**
     * Select option on given index.
     *
     * @param option option to select. Use 0 for the first option, 1 for the second option.
     */
    public fun selectOption(@IntRange(from = 0, to = 2) option: Int) {
        // Valid indexes are 0 to 2, one per option slot.
        optionView.selectOption(option)
    }

    /**
     * Sets callback fired when an option is selected.
     */
    @Suppress("detekt.UnsafeCallOnNullableType")
    public fun setOnOptionSelectedListener(onOptionSelectedListener: OnOptionSelectedListener) {
        optionView.setOnOptionSelectedListener(onOptionSelectedListener)
    }
}

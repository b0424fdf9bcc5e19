/*
 * A code-entry widget: a hidden InvisibleEditText takes keyboard input, and a row of InputCodeItem
 * cells shows that input one character per cell. Every text change goes through setPairingCode,
 * which strips non-digits and, when the result differs from lastCode, calls applyCode. applyCode
 * writes the cleaned text back, notifies the listener, clears the error state and redraws the
 * cells. Filled cells and the next empty cell are highlighted and the rest stay default, while the
 * error and disabled states override every cell. Attributes are read before the cells are built,
 * so maxLength from XML sets both the cell count and the length filter.
 */
package com.avast.android.ui.view.codeinput

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.children
import com.avast.android.ui.R
import com.google.android.flexbox.FlexboxLayout

class InputCodeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {

    // region Views

    private val labelView: TextView by lazy { findViewById(R.id.label) }
    /**
     * These lookups are lazy because the children exist only after init inflates the layout, and
     * applyAttributes reaches the label and hint right after that.
     */
    private val hintView: TextView by lazy { findViewById(R.id.helper_message) }
    private val errorView: TextView by lazy { findViewById(R.id.holder_error) }
    private val editView: InvisibleEditText by lazy { findViewById(R.id.holder_edit) }
    private val containerView: FlexboxLayout by lazy { findViewById(R.id.holder_container) }
    /**
     * The first access comes after addCodeItems, and the list is then fixed, so cells added to the
     * container later are not included.
     */
    private val itemList: List<InputCodeItem> by lazy {
        containerView.children.filterIsInstance<InputCodeItem>().toList()
    }

    // endregion

    // region Inner fields

    private var onCodeChangedListener: OnCodeChangedListener? = null
    private var onDoneClickListener: OnInputCodeDoneClickListener? = null
    /**
     * The default is overwritten by the XML attribute before the cells and the length filter are
     * built, so changing it afterwards resizes neither.
     */
    private var maxLength: Int = 6
    /**
     * Holds the last sanitized code that was applied, so repeated identical input is ignored.
     */
    private var lastCode: String = ""
    val pairingCode: String get() = editView.text.toString()

    // endregion

    // region Initialization

    init {
        inflate(context, R.layout.ui_input_code_holder, this)

        // This must run before addCodeItems so that the configured maxLength decides how many
        // cells are created.
        attrs?.let { applyAttributes(context, it, defStyleAttr, defStyleRes) }

        addCodeItems()

        editView.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) = Unit
                override fun afterTextChanged(editable: Editable?) = Unit
                // Every edit, typed or set in code, passes through setPairingCode and its digit
                // filter.
                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                    setPairingCode(text.toString())
                }
            },
        )

        // Only the Done action is handled, and returning false for any other action leaves it to
        // default handling.
        editView.setOnEditorActionListener { v: TextView, actionId: Int, event: KeyEvent? -> onActionDone(actionId) }

        // The filter caps the hidden field at one character per cell and replaces any filters set
        // in XML.
        editView.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))

        // With an empty code, only the first cell is marked HIGHLIGHTED to show where typing
        // starts.
        updateHighlight()
    }

    private fun addCodeItems() {
        // Outer edges get no margin and inner edges get grid_2, so with maxLength 6 cell 1 has
        // margins (0, g), cells 2 to 5 have (g, g) and cell 6 has (g, 0).
        for (index in 1..maxLength) {
            val item = InputCodeItem(context)

            containerView.addView(item)

            // The layout params exist only after addView, and assigning them back makes the new
            // margins apply.
            with(item.layoutParams as ViewGroup.MarginLayoutParams) {
                val leftMargin = if (index == 1) 0 else { resources.getDimensionPixelSize(R.dimen.grid_2) }
                val rightMargin = if (index == maxLength) 0 else { resources.getDimensionPixelSize(R.dimen.grid_2) }
                setMargins(leftMargin, 0, rightMargin, 0)
                item.layoutParams = this
            }
        }
    }

    // endregion

    // region Helpers

    private fun applyAttributes(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) {
        context.obtainStyledAttributes(
            attrs,
            R.styleable.InputCodeView,
            defStyleAttr,
            defStyleRes,
        ).apply {
            // If the attribute is absent, the value stays at 6.
            maxLength = getInt(R.styleable.InputCodeView_uiInputCodeMaxInputLength, 6)

            setLabelText(getString(R.styleable.InputCodeView_uiInputCodeLabel))
            setHintText(getString(R.styleable.InputCodeView_uiInputCodeHint))
        }.recycle()
    }

    private fun updateHighlight() {
        if (pairingCode.isEmpty()) {
            itemList[itemList.indices.first].state = InputCodeItem.State.HIGHLIGHTED
        } else {
            updateItems(pairingCode)
        }
    }

    private fun onActionDone(actionId: Int): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            onDoneClickListener?.onInputCodeDoneClick()
            return true
        }

        return false
    }

    private fun applyCode(code: String): String {
        // Calling setText only when the text differs avoids an extra round of text-change events.
        if (editView.text.toString() != code) {
            editView.setText(code)
        }

        onCodeChangedListener?.onCodeChanged(code)

        // Any error shown is cleared by the next change to the code.
        setErrorState(false)

        updateItems(code)

        // The returned value becomes lastCode in setPairingCode.
        return code
    }

    // region Text field updating

    private fun resetItem(item: InputCodeItem, offset: Int, code: String) {
        item.text?.clear()
        // An empty cell is highlighted only if it is the next one to fill; for code "12", cell 2
        // is highlighted and cells 3 to 5 stay default.
        item.state = when {
            !isEnabled -> InputCodeItem.State.DISABLED
            offset == nextIndex(code) -> InputCodeItem.State.HIGHLIGHTED
            else -> InputCodeItem.State.DEFAULT
        }
    }

    private fun fillItem(item: InputCodeItem, char: Char) {
        item.setText(char.toString())
        // Filled cells share the highlighted look with the next empty cell unless the view is
        // disabled.
        item.state =
            if (isEnabled) {
                InputCodeItem.State.HIGHLIGHTED
            } else {
                InputCodeItem.State.DISABLED
            }
    }

    private fun updateItems(code: String) {
        for (index in itemList.indices) {
            val item = itemList[index]
            // getOrNull returns null past the end of the code, so every cell beyond it is reset
            // instead of filled.
            val char = code.getOrNull(index)

            if (char == null) {
                resetItem(item, index, code)
            } else {
                fillItem(item, char)
            }
        }
    }

    private fun nextIndex(code: String): Int {
        // code.indices.last + 1 equals the code's length, so "" gives 0 and "123" gives 3.
        val nextIndex = code.indices.last + 1

        // When the code fills every cell, "123456" with six cells returns 5, and that cell is
        // filled, so no empty cell is highlighted.
        if (nextIndex >= itemList.size) {
            return code.indices.last
        }

        return nextIndex
    }

    // endregion

    // endregion

    // region State

    @SuppressLint("NewApi")
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)

        editView.isEnabled = enabled
        labelView.isEnabled = enabled
        hintView.isEnabled = enabled

        if (!enabled) {
            // Disabling marks every cell DISABLED, and enabling redraws them from the current
            // code, which also replaces any ERROR cell state.
            itemList.forEach { it.state = InputCodeItem.State.DISABLED }
        } else {
            updateItems(pairingCode)
        }
    }

    @SuppressLint("NewApi")
    @JvmOverloads
    fun setErrorState(isInErrorState: Boolean, message: String? = null) {
        if (isInErrorState) {
            // Clearing the error redraws the cells from the current code rather than resetting
            // them.
            itemList.forEach { it.state = InputCodeItem.State.ERROR }
        } else {
            updateItems(pairingCode)
        }

        labelView.setTextColor(
            ContextCompat.getColorStateList(
                context,
                if (isInErrorState) R.color.ui_text_critical else R.color.ui_text_accent,
            ),
        )
        // INVISIBLE keeps the hidden text's space, so swapping the hint and the error message does
        // not shift the layout.
        hintView.visibility = if (isInErrorState) INVISIBLE else VISIBLE
        errorView.visibility = if (isInErrorState) VISIBLE else INVISIBLE
        errorView.text = message
    }

    // endregion

    // region Public API

    fun setHintText(value: String?) {
        hintView.text = value
    }

    fun setLabelText(value: String?) {
        labelView.text = value
    }

    fun setOnCodeChangedListener(listener: OnCodeChangedListener) {
        onCodeChangedListener = listener
    }

    fun setOnDoneClickedListener(listener: OnInputCodeDoneClickListener) {
        onDoneClickListener = listener
    }

    fun setPairingCode(value: String) {
        // The regex removes every run of non-digits, so "12-34a" becomes "1234".
        val sanitizedCode = value.replace("\\D+".toRegex(), "")
        if (sanitizedCode != lastCode) {
            lastCode = applyCode(sanitizedCode)
        }
    }

    // endregion

    companion object
}

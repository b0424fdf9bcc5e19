/*
 * A ConstraintLayout that inflates a vertical or a horizontal button row into itself and then
 * drives a primary button, a secondary button, a text-style secondary button and an overflow menu
 * button placed by a Flow helper. setProperLayout must run first: until then every button field is
 * null and each setter does nothing through its safe calls. Setting text shows or hides a button,
 * and setting a click listener enables or disables it. Menu actions are kept in a SparseArray
 * keyed by id, so a popup click can be mapped back to its MenuActionItem for the listener. In
 * horizontal mode, updateButtonWidth switches the primary and secondary buttons between
 * wrap-content and weighted widths.
 */
package com.avast.android.ui.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.SparseArray
import android.view.Menu
import android.view.View
import androidx.appcompat.widget.PopupMenu
import androidx.constraintlayout.helper.widget.Flow
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import com.avast.android.ui.R
import com.avast.android.ui.enums.ButtonsOrientation
import com.google.android.material.button.MaterialButton
import java.util.Locale

class ButtonsGroup @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    private var primaryButton: MaterialButton? = null
    private var secondaryTextButton: MaterialButton? = null
    private var secondaryButton: MaterialButton? = null
    private var menuButton: MaterialButton? = null
    private var flow: Flow? = null
    private var popupMenu: PopupMenu? = null
    /**
     * Starts as vertical, so updateButtonWidth does nothing until setProperLayout picks
     * horizontal.
     */
    private var buttonsOrientation: Int = ButtonsOrientation.VERTICAL.id

    /**
     * Maps each popup item id to the action it was built from; the click listener reads it.
     */
    private val menuActionItems = SparseArray<MenuActionItem>()

    /**
     * Inflates the chosen layout as children of this view and binds every button field to the
     * children it finds.
     */
    fun setProperLayout(buttonsOrientation: Int) {
        this.buttonsOrientation = buttonsOrientation

        val view = if (buttonsOrientation == ButtonsOrientation.VERTICAL.id) {
            View.inflate(context, R.layout.ui_buttons_group_vertical, this) as ConstraintLayout
        } else {
            View.inflate(context, R.layout.ui_buttons_group_horizontal, this) as ConstraintLayout
        }

        secondaryButton = view.findViewById(R.id.buttons_group_button_secondary)
        secondaryTextButton = view.findViewById(R.id.buttons_group_secondary_text_button)
        primaryButton = view.findViewById(R.id.buttons_group_button_primary)
        menuButton = view.findViewById(R.id.buttons_group_button_menu)
        flow = view.findViewById(R.id.flow)

        // Only the horizontal row is shifted for right-to-left locales; the vertical row is left
        // as laid out.
        if (
            buttonsOrientation == ButtonsOrientation.HORIZONTAL.id &&
            TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL
        ) {
            // Bias 1 moves the flow's content to the right edge, which is the start side in a
            // right-to-left locale.
            flow?.setHorizontalBias(1f)
        }

        // The !! throws if the inflated layout has no menu button id, so both layouts must contain
        // that button.
        popupMenu = PopupMenu(context, menuButton!!)
        menuButton?.setOnClickListener { popupMenu?.show() }
    }

    fun setButtonsPositionCenter() {
        // Bias 0.5 centers the row and overrides the right-to-left bias set in setProperLayout.
        flow?.setHorizontalBias(0.5f)
    }

    /**
     * Replaces, rather than appends to, any earlier actions. If two actions share an id, the menu
     * shows both rows, but both resolve to the later action.
     */
    fun setMenuActionItems(vararg actions: MenuActionItem) {
        val menu = popupMenu?.menu
        menuActionItems.clear()
        menu?.clear()

        if (actions.isNotEmpty()) {
            actions.forEach { action ->
                menu?.add(Menu.NONE, action.id, Menu.NONE, action.title)
                menuActionItems.put(action.id, action)
            }
            // The menu button appears only when at least one action exists.
            menuButton?.visibility = View.VISIBLE
        } else {
            menuButton?.visibility = View.GONE
        }

        updateButtonWidth()
    }

    fun setMenuActionListener(listener: MenuActionListener?) {
        // Without a listener, the menu button is disabled, so the popup cannot be opened.
        menuButton?.isEnabled = listener != null
        if (listener != null) {
            popupMenu?.setOnMenuItemClickListener { item ->
                val menuAction = menuActionItems[item.itemId]
                if (menuAction != null) {
                    listener.onItemClick(menuAction)
                }
                true
            }
        } else {
            popupMenu?.setOnMenuItemClickListener(null)
        }
    }

    fun setMenuButtonEnabled(isEnabled: Boolean) {
        menuButton?.isEnabled = isEnabled
    }

    fun setPrimaryButtonEnabled(isEnabled: Boolean) {
        primaryButton?.isEnabled = isEnabled
    }

    fun setPrimaryButtonOnClickListener(listener: OnClickListener?) {
        primaryButton?.setOnClickListener(listener)
        // Passing null removes the listener and also disables the button.
        setPrimaryButtonEnabled(listener != null)
    }

    fun setPrimaryButtonText(text: CharSequence?) {
        primaryButton?.apply {
            this.text = text
            // TextUtils.isEmpty is true for both null and "", so either value hides the button.
            showPrimaryButton(!TextUtils.isEmpty(text))
        }
    }

    fun setSecondaryButtonEnabled(isEnabled: Boolean) {
        secondaryButton?.isEnabled = isEnabled
    }

    fun setSecondaryButtonOnClickListener(listener: OnClickListener?) {
        secondaryButton?.setOnClickListener(listener)
        setSecondaryButtonEnabled(listener != null)
    }

    fun setSecondaryButtonText(text: CharSequence?) {
        secondaryButton?.apply {
            this.text = text
            showSecondaryButton(!TextUtils.isEmpty(text))
        }
    }

    fun setSecondaryTextButtonEnabled(isEnabled: Boolean) {
        secondaryTextButton?.isEnabled = isEnabled
    }

    fun setSecondaryTextButtonOnClickListener(listener: OnClickListener?) {
        secondaryTextButton?.setOnClickListener(listener)
        setSecondaryTextButtonEnabled(listener != null)
    }

    fun setSecondaryTextButtonText(text: CharSequence?) {
        secondaryTextButton?.apply {
            this.text = text
            showSecondaryTextButton(!TextUtils.isEmpty(text))
        }
    }

    fun showPrimaryButton(show: Boolean) {
        primaryButton?.apply {
            this.visibility = if (show) View.VISIBLE else View.GONE
        }
    }

    fun showSecondaryButton(show: Boolean) {
        secondaryButton?.apply {
            this.visibility = if (show) View.VISIBLE else View.GONE
        }
    }

    fun showSecondaryTextButton(show: Boolean) {
        secondaryTextButton?.apply {
            this.visibility = if (show) View.VISIBLE else View.GONE
        }
    }

    /**
     * Only the horizontal row is adjusted. If just the primary is visible, it wraps its content
     * and the secondary gets width 0 and weight 1. If both are visible, or neither is, both get
     * width 0 and weight 1 and share the space equally. Changing text or visibility alone does not
     * call this.
     */
    fun updateButtonWidth() {
        if (buttonsOrientation == ButtonsOrientation.VERTICAL.id) return

        val primaryButtonVisible = primaryButton?.visibility == View.VISIBLE
        val secondaryButtonVisible = secondaryButton?.visibility == View.VISIBLE

        applyWrapContent(primaryButton, primaryButtonVisible && !secondaryButtonVisible)
        applyWrapContent(secondaryButton, !primaryButtonVisible && secondaryButtonVisible)
    }

    /**
     * The cast requires ConstraintLayout params on the view. The params are set again and a layout
     * requested so the new width and weight take effect.
     */
    private fun applyWrapContent(view: View?, wrapContent: Boolean) {
        (view?.layoutParams as LayoutParams).apply {
            if (wrapContent) {
                width = LayoutParams.WRAP_CONTENT
                horizontalWeight = 0f
            } else {
                // A width of 0 together with a weight of 1 makes the button take a share of the
                // horizontal space instead of sizing to its text.
                width = 0
                horizontalWeight = 1f
            }
        }.also {
            view.layoutParams = it
            view.requestLayout()
        }
    }

    /**
     * This class represents menu item for menu action listener
     */
    class MenuActionItem(
        val id: Int,
        val title: String
    )

    /**
     * Called with the action whose id matched the clicked popup entry; it is registered through
     * setMenuActionListener.
     */
    interface MenuActionListener {
        fun onItemClick(item: MenuActionItem)
    }
}

/*
 * Inflates one of two popover layouts, chosen by a styled integer attribute, into a vertical
 * LinearLayout and exposes the title text and an optional action button as properties. Every
 * change to the action goes through updateAction, which keeps button visibility and title
 * alignment in step. anchorTo hands positioning to AnchorPositioner, which sets start margins on
 * the beak and the background so the beak points at the anchor's horizontal centre while the
 * bubble stays at least 12dp inside the screen. Positioning needs measured widths, so it runs at
 * once only after layout, otherwise on the next global layout pass.
 */
package com.avast.android.ui.view

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.compose.runtime.internal.StabilityInferred
import com.avast.android.ui.R
import com.avast.android.utils.android.UIUtils
import com.google.android.material.button.MaterialButton

@StabilityInferred(parameters = 0)
class PopoverView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

        private val type: Int

        private val titleView: TextView
        private val actionButton: MaterialButton
        internal val backgroundView: ViewGroup
        internal val beakView: ImageView

        var title: CharSequence?
            get() = titleView.text
            set(value) {
                titleView.text = value
            }

        /**
         * Setting a title always passes visible as true, so a non-empty title shows the button
         * again even after actionVisible was set to false.
         */
        var actionTitle: CharSequence?
            get() = actionButton.text
            set(value) = updateAction(value)

        var actionVisible: Boolean
            get() = actionButton.visibility == VISIBLE
            set(value) = updateAction(actionTitle, value)

        init {
            layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            orientation = VERTICAL
            clipChildren = false

            val a = context.obtainStyledAttributes(attrs, R.styleable.PopoverView)
            // The attribute is compared with enum ordinals, not with PopoverType.id; any value
            // other than 0 or 1 makes error() throw IllegalStateException.
            type = a.getInt(R.styleable.PopoverView_uiPopoverType, PopoverType.DEFAULT.ordinal)
            val layoutId = when (type) {
                PopoverType.DEFAULT.ordinal -> R.layout.ui_view_popover
                PopoverType.WARNING.ordinal -> R.layout.ui_view_popover_warning
                else -> error("Unknown popover type!")
            }

            inflate(context, layoutId, this)

            titleView = findViewById(R.id.popover_text)
            actionButton = findViewById(R.id.popover_action)
            backgroundView = findViewById(R.id.popover_bg)
            beakView = findViewById(R.id.popover_beak)

            try {
                title = a.getString(R.styleable.PopoverView_uiPopoverTitle)
                actionTitle = a.getString(R.styleable.PopoverView_uiPopoverActionText)
                actionVisible = a.getBoolean(R.styleable.PopoverView_uiPopoverActionVisible, true)
                updateAction(actionTitle, actionVisible)
            } finally {
                a.recycle()
            }
        }

        private fun updateAction(title: CharSequence?, visible: Boolean = true) {
            actionButton.text = title
            // The button shows only when requested and the title is non-empty, so a null or ""
            // title hides it whatever visible says.
            actionButton.visibility = if (visible && title?.isNotEmpty() == true) VISIBLE else GONE
            // actionVisible reads the visibility set just above, so this must stay after it;
            // without a button the title is centred.
            titleView.gravity = if (actionVisible) Gravity.START else Gravity.CENTER
        }

        fun anchorTo(anchorView: View) {
            val positioner = AnchorPositioner(anchorView, this)

            // Before the first layout the widths read by the positioner are still zero, so the
            // margins would be computed from them.
            if (isLaidOut) positioner()
            else {
                viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // Removing the listener first keeps positioning to a single run instead of
                        // repeating on every later layout.
                        viewTreeObserver.removeOnGlobalLayoutListener(this)
                        positioner()
                    }
                })
                (parent as View).requestLayout()
            }
        }

        fun setOnActionClickListener(clickListener: OnClickListener) {
            actionButton.setOnClickListener(clickListener)
        }

        enum class PopoverType(val id: Int) {
            DEFAULT(0),
            WARNING(1);
        }

        companion object

        private class AnchorPositioner(private val anchorView: View, private val popover: PopoverView) : () -> Unit {

            override fun invoke() {
                val anchorLoc = IntArray(2)
                anchorView.getLocationOnScreen(anchorLoc)

                val anchorW = anchorView.width
                val beakW = popover.beakView.width
                val popoverW = popover.backgroundView.width
                val deviceW = Resources.getSystem().displayMetrics.widthPixels

                val popoverLoc = IntArray(2)
                popover.getLocationOnScreen(popoverLoc)

                val popoverLeft = popoverLoc[0]
                val popoverAnchorPos = anchorLoc[0]

                /* Beak */
                val beakP = popover.beakView.layoutParams as LayoutParams
                beakP.gravity = Gravity.START

                // Centres the beak on the anchor, relative to the popover's left edge; e.g. anchor
                // at x 100 with width 40, beak width 20 and popover at x 50 give 100 + 20 - 10 -
                // 50 = 60.
                beakP.marginStart = popoverAnchorPos + anchorW / 2 - beakW / 2 - popoverLeft
                popover.beakView.layoutParams = beakP

                /* Popover content */
                val popoverP = popover.backgroundView.layoutParams as LayoutParams
                popoverP.gravity = Gravity.START

                val leftMargin = popoverAnchorPos + anchorW / 2 - popoverW / 2 - popoverLeft
                val maxLeftMargin = deviceW - popoverW - UIUtils.getPxFromDpi(popover.context, 12)
                // Clamped between 12dp and deviceW - popoverW - 12dp, with the lower bound applied
                // last so it wins on narrow screens; e.g. at 36px per 12dp, width 300 on a 1080px
                // screen, a raw -80 becomes 36.
                popoverP.marginStart = leftMargin.coerceAtMost(maxLeftMargin).coerceAtLeast(UIUtils.getPxFromDpi(popover.context, 12))
                popoverP.marginEnd = UIUtils.getPxFromDpi(popover.context, 12)
                popover.backgroundView.layoutParams = popoverP
            }
        }
}

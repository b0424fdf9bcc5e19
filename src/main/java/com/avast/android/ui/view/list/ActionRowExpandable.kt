/*
 * Turns an action row into a toggle that shows or hides extra content, which is inflated from an
 * attribute or passed in later. Attributes are read once into a shared TypedArray during
 * construction, and that array is recycled at the end of init. Clicking the row flips the expanded
 * flag and animates the content with a slide from the top. It also swaps the icon, but only when
 * an expanded icon has been set.
 */
package com.avast.android.ui.view.list

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.isVisible
import androidx.transition.Slide
import androidx.transition.Transition
import androidx.transition.TransitionManager
import com.avast.android.ui.R

/**
 * An [ActionRow] that can expand to reveal a custom layout.
 *
 * The expandable layout can be set via the `uiListRowExpandableContent`
 * attribute or [setExpandableContent] helper methods. Optional expandable
 * icon delivered via `uiListRowIconExpanded` or set with
 * [setIconExpandableResource].
 */
@Suppress("MagicNumber", "MemberVisibilityCanBePrivate")
@SuppressLint("CustomViewStyleable")
public class ActionRowExpandable @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ActionRow(context, attrs, defStyleAttr) {
    private var isExpanded: Boolean = false
    /**
     * Kept as a field so the property initializers below and the init block can all read it; it is
     * recycled at the end of init, so no later code may touch it.
     */
    private val styledAttributes: TypedArray = context.obtainStyledAttributes(
        attrs,
        R.styleable.BaseRow,
        defStyleAttr,
        0,
    )
    private val iconDrawable: Drawable? = styledAttributes.getDrawable(R.styleable.BaseRow_uiListRowIcon)
    private var iconExpandedDrawable: Drawable? =
        styledAttributes.getDrawable(R.styleable.BaseRow_uiListRowIconExpanded)
    /**
     * findViewById only searches children already present when this initializer runs, so the
     * container must exist by the time the superclass constructor finishes.
     */
    private val expandableContainer: ViewGroup =
        findViewById(R.id.action_row_expandable_content_container)

    init {
        val expandableContentResId =
            styledAttributes.getResourceId(R.styleable.BaseRow_uiListRowExpandableContent, -1)
        // The lookup defaults to -1, so only a positive resource id inflates content; without one,
        // no click toggle is installed here.
        if (expandableContentResId > 0) {
            setExpandableContent(expandableContentResId)
        }
        setSeparatorVisible(false)
        // The default separator is hidden first, and then the field is pointed at the separator
        // from the expandable layout.
        mSeparator = findViewById(R.id.action_row_expandable_separator)
        initFromAttributes(context, attrs, defStyleAttr)
        // This must stay last, because every read of styledAttributes happens above it and the
        // array is invalid once recycled.
        styledAttributes.recycle()
    }

    /**
     * Does nothing when no expanded icon is set, so the regular icon is left as it is.
     */
    private fun updateIcon(isExpanded: Boolean) = iconExpandedDrawable?.let {
        if (isExpanded) {
            setIconDrawable(it)
        } else {
            setIconDrawable(iconDrawable)
        }
    }

    override fun getLayoutResId(): Int = R.layout.ui_view_action_row_multi_line_expandable

    /**
     * @param expandableContentResId resource id of layout to be used as expandable content
     */
    @Suppress("MemberVisibilityCanBePrivate")
    public fun setExpandableContent(expandableContentResId: Int) {
        // Inflated with no parent, so the layout parameters of the root element are not applied
        // before the view is added to the container.
        val expandableContent = inflate(context, expandableContentResId, null)
        setExpandableContent(expandableContent)
    }

    public fun setIconExpandableDrawable(drawable: Drawable?) {
        // The value is only stored here; the shown icon changes at the next click.
        iconExpandedDrawable = drawable
    }

    public fun setIconExpandableResource(@DrawableRes drawableResId: Int) {
        setIconExpandableDrawable(AppCompatResources.getDrawable(context, drawableResId))
    }

    /**
     * @param expandableContent layout to be used as expandable content
     */
    @Suppress("MemberVisibilityCanBePrivate")
    public fun setExpandableContent(expandableContent: View) {
        // Each call adds one more view and replaces the row's click listener, so clicks toggle
        // only the content added most recently.
        expandableContainer.addView(expandableContent)
        expandableContent.isVisible = isExpanded
        val expandTransition: Transition = Slide(Gravity.TOP)
        expandTransition.duration =
            resources.getInteger(R.integer.ui_view_action_row_expand_anim_time).toLong()
        expandTransition.addTarget(expandableContent)

        setOnClickListener {
            isExpanded = !isExpanded
            // Started before the visibility change so that the change is captured and animated as
            // a slide.
            TransitionManager.beginDelayedTransition(this, expandTransition)
            expandableContent.isVisible = isExpanded
            updateIcon(isExpanded)
        }
    }
}

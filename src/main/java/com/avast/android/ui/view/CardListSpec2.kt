/*
 * A MaterialCardView that, during construction, inflates either an elevated or a plain card
 * layout, chosen by the elevatedList attribute. It then fills that layout from styled attributes:
 * title, subtitle, elevation, icon, icon description, shadow color and list orientation. The
 * card's content is a RecyclerView, and this class sets its adapter and its LinearLayoutManager.
 * Every child lookup goes through findViewAndApply, so a setter does nothing when the inflated
 * layout lacks the view id it targets.
 */
package com.avast.android.ui.view

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.avast.android.ui.R
import com.google.android.material.card.MaterialCardView
import com.google.android.material.color.MaterialColors

class CardListSpec2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = com.google.android.material.R.attr.materialCardViewStyle
) : MaterialCardView(context, attrs, defStyle) {

    private var rootView: View
    private var recyclerView: RecyclerView

    init {
        //style attributes
        val array = context.obtainStyledAttributes(attrs, R.styleable.CardListSpec2, defStyle, 0)

        //inflate proper card version
        rootView = if (array.getBoolean(R.styleable.CardListSpec2_elevatedList, false)) {
            // With this as the parent, inflate attaches the layout and returns the card itself, so
            // rootView lookups search the whole card.
            View.inflate(context, R.layout.ui_card_list_spec2_elevated, this)
        } else {
            View.inflate(context, R.layout.ui_card_list_spec2, this)
        }

        recyclerView = rootView.findViewById(R.id.card_list)

        //setup default card behaviour/look
        if ((attrs == null || attrs.styleAttribute == 0) && defStyle == 0) {
            this.isFocusable = true
            this.isClickable = true
        }

        array.getText(R.styleable.CardListSpec2_title)?.let { value -> setTitle(value) }
        array.getText(R.styleable.CardListSpec2_subTitle)?.let { value -> setSubTitle(value) }
        setCardElevation(
            array.getDimension(
                R.styleable.CardListSpec2_cardElevation,
                0f
            )
        )

        // A resource id of 0 means the icon attribute is absent, and the icon is left as the
        // layout defines it.
        val icon = array.getResourceId(R.styleable.CardListSpec2_icon, 0)
        if (icon != 0) setIcon(icon)

        // This falls back to a built-in description string, so a description is normally set even
        // when no icon attribute exists.
        val contentDescription = array.getResourceId(
            R.styleable.CardListSpec2_iconContentDescription,
            R.string.card_icon_content_description
        )
        if (contentDescription != 0) setIconContentDescription(contentDescription)

        // Outline shadow colors exist only from API 28 (P), which matches the RequiresApi on
        // setShadowColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            setShadowColor(
                array.getResourceId(
                    R.styleable.CardListSpec2_shadowColor,
                    R.attr.colorOnCritical
                )
            )
        }

        // Defaults to vertical when the attribute is missing.
        setOrientation(array.getInt(R.styleable.CardListSpec2_android_orientation, RecyclerView.VERTICAL))

        // The typed array is recycled only after its last read; any read placed after this line
        // would fail.
        array.recycle()
    }

    // Runs the block on the child view with the given id, if it exists.
    @Suppress("UNCHECKED_CAST")
    private fun <T> findViewAndApply(res: Int, block: (view: T) -> Unit) {
        // The cast is unchecked, so a wrong T shows up as a ClassCastException only when block
        // runs.
        rootView.findViewById<View?>(res)?.let { view -> block(view as T) }
    }

    fun setAdapter(adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>) {
        recyclerView.setAdapter(adapter)
    }

    fun setIcon(res: Int) {
        findViewAndApply<ImageView>(R.id.card_icon) {
            // Setting an icon also makes it visible.
            it.visibility = View.VISIBLE
            it.setImageResource(res)
        }
    }

    fun setIconClickListener(listener: OnClickListener) {
        findViewAndApply<ImageView>(R.id.card_icon) { view ->
            view.setOnClickListener { listener.onClick(view) }
        }
    }

    fun setIconContentDescription(res: Int) {
        // The string is resolved before the icon lookup, so an invalid id throws even when the
        // layout has no icon.
        resources.getString(res).let { label ->
            findViewAndApply<ImageView>(R.id.card_icon) {
                it.contentDescription = label
            }
        }
    }

    fun setIconContentDescription(label: String) {
        findViewAndApply<ImageView>(R.id.card_icon) {
            it.contentDescription = label
        }
    }

    fun setOrientation(orientation: Int) {
        // Each call installs a new non-reversed LinearLayoutManager in place of the current one.
        recyclerView.layoutManager = LinearLayoutManager(context, orientation, false)
    }

    @RequiresApi(Build.VERSION_CODES.P)
    fun setShadowColor(resId: Int) {
        // This targets the inner card found by id, not this card itself. The value is resolved
        // against that view as a theme attribute, with 0 used if it cannot be resolved.
        findViewAndApply<MaterialCardView>(R.id.cardlistspec_card) {
            MaterialColors.getColor(it, resId, 0).let { color ->
                it.outlineAmbientShadowColor = color
                it.outlineSpotShadowColor = color
            }
        }
    }

    fun setSubTitle(text: CharSequence) {
        findViewAndApply<TextView>(R.id.card_subtitle) {
            // Setting a subtitle makes it visible; setTitle changes only the title's text.
            it.visibility = View.VISIBLE
            it.text = text
        }
    }

    fun setTitle(text: CharSequence) {
        findViewAndApply<TextView>(R.id.card_title) { it.text = text }
    }
}

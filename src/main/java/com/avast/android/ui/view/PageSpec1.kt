/*
 * A scroll view that inflates a fixed about-page layout into itself and exposes plain properties;
 * each property is observable and pushes its new value into a child view found lazily by id.
 * Subtitles and links are shown by two RecyclerView adapters that replace their whole list and
 * rebind every row on each update. Both logo properties share one sizing routine that picks single
 * or couple size limits depending on whether the second logo is set. The init block inflates the
 * layout before assigning any property, because the setters' lazy lookups need the children to
 * exist.
 */
package com.avast.android.ui.view

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.avast.android.ui.R
import kotlin.properties.Delegates

/**
 * Scrollable about page with a title, subtitles, links, up to two logos and a footer.
 */
class PageSpec1 @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : NestedScrollView(context, attrs, defStyle) {

    /**
     * Each lookup runs once, on first read, so none of these may be read before the layout is
     * inflated in init.
     */
    private val titleView: TextView by lazy { findViewById<TextView>(R.id.naw_about_page_title) }
    /**
     * The adapter and spacing decoration are attached on this first access, so they are added
     * exactly once, the first time subtitles are assigned.
     */
    private val subtitleListView: RecyclerView by lazy {
        return@lazy findViewById<RecyclerView>(R.id.naw_about_page_subtitle_list).also {
            it.adapter = SubtitleListAdapter()
            val subtitleSpace = context.resources.getDimensionPixelSize(R.dimen.ui_naw_page_spec1_subtitle_space)
            it.addItemDecoration(VerticalSpaceDecoration(subtitleSpace))
        }
    }
    /**
     * Unlike the subtitle list, no spacing decoration is added here.
     */
    private val linkListView: RecyclerView by lazy {
        return@lazy findViewById<RecyclerView>(R.id.naw_about_page_link_list).also {
            it.adapter = LinkListAdapter()
        }
    }
    private val logo1View: ImageView by lazy { findViewById<ImageView>(R.id.naw_about_page_logo1) }
    private val logo2View: ImageView by lazy { findViewById<ImageView>(R.id.naw_about_page_logo2) }
    private val footerView: TextView by lazy { findViewById<TextView>(R.id.naw_about_page_footer) }

    /**
     * Sets title of the page.
     */
    var title: String by Delegates.observable("") { _, _, new ->
        titleView.text = new
    }

    /**
     * One row of two strings: text is bound to the row's text view and value to its value view.
     */
    data class Subtitle(val text: String, val value: String)

    /**
     * Sets subtitles of the page.
     */
    var subtitles: List<Subtitle> by Delegates.observable(emptyList()) { _, _, new ->
        (subtitleListView.adapter as SubtitleListAdapter).updateItems(new)
    }

    /**
     * onClicked runs when that link's button is clicked.
     */
    data class Link(val text: String, val onClicked: () -> Unit)

    /**
     * Sets list of links including on click actions.
     */
    var links: List<Link> by Delegates.observable(emptyList()) { _, _, new ->
        (linkListView.adapter as LinkListAdapter).updateLinks(new)
    }

    /**
     * Sets the first logo; hidden when null.
     * If only [logo1] is set, it uses the single-logo size limits.
     */
    var logo1: Drawable? by Delegates.observable(null) { _, _, new ->
        logo1View.visibility = if (new == null) View.GONE else View.VISIBLE
        // The drawable is set even when null, which clears any previous image.
        logo1View.setImageDrawable(new)
        // When init sets logo1 before logo2, this first applies single limits; the later logo2
        // assignment then switches both views to couple limits.
        updateLogoSizes()
    }

    /**
     * Sets the second logo; hidden when null.
     * When set, both logos use the couple-logo size limits.
     */
    var logo2: Drawable? by Delegates.observable(null) { _, _, new ->
        logo2View.visibility = if (new == null) View.GONE else View.VISIBLE
        logo2View.setImageDrawable(new)
        updateLogoSizes()
    }

    /**
     * Sets the footer text.
     */
    var footer: String by Delegates.observable("") { _, _, new ->
        footerView.text = new
    }

    init {
        // Stretches the inflated content to at least the scroll view's own height.
        isFillViewport = true

        // Using this as the root attaches the layout's children directly to this view.
        inflate(context, R.layout.ui_naw_page_spec1, this)

        // Attributes are read only for XML inflation; a missing title or footer becomes an empty
        // string and a missing drawable stays null, hiding that logo.
        if (attrs != null) {
            context.obtainStyledAttributes(attrs, R.styleable.PageSpec1).let {
                title = it.getString(R.styleable.PageSpec1_title) ?: ""
                logo1 = it.getDrawable(R.styleable.PageSpec1_logo1)
                logo2 = it.getDrawable(R.styleable.PageSpec1_logo2)
                footer = it.getString(R.styleable.PageSpec1_footer) ?: ""
                // The typed array is released only after all four values are read.
                it.recycle()
            }
        }
    }

    /**
     * Reads the logo2 property, not the view, so clearing logo2 returns logo1 to single limits
     * while the hidden logo2View keeps its couple limits.
     */
    private fun updateLogoSizes() {
        if (logo2 == null) {
            logo1View.maxHeight = resources.getDimensionPixelSize(R.dimen.ui_naw_page_spec1_single_logo_max_height)
            logo1View.maxWidth = resources.getDimensionPixelSize(R.dimen.ui_naw_page_spec1_single_logo_max_width)
        } else {
            listOf(logo1View, logo2View).forEach {
                it.maxHeight = resources.getDimensionPixelSize(R.dimen.ui_naw_page_spec1_couple_logo_max_height)
                it.maxWidth = resources.getDimensionPixelSize(R.dimen.ui_naw_page_spec1_couple_logo_max_width)
            }
        }
    }

    class SubtitleListAdapter : RecyclerView.Adapter<SubtitleListAdapter.SubtitleViewHolder>() {
        private var subtitles: List<Subtitle> = emptyList()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubtitleViewHolder {
            return SubtitleViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.ui_naw_page_spec1_subtitle, parent, false
                )
            )
        }

        override fun onBindViewHolder(holder: SubtitleViewHolder, position: Int) {
            holder.textView.text = subtitles[position].text
            holder.valueView.text = subtitles[position].value
        }

        override fun getItemCount(): Int {
            return subtitles.size
        }

        fun updateItems(subtitles: List<Subtitle>) {
            this.subtitles = subtitles
            // Rebinds every row; the adapter keeps the list passed in rather than a copy of its
            // own.
            notifyDataSetChanged()
        }

        class SubtitleViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
            val textView: TextView by lazy { view.findViewById<TextView>(R.id.naw_about_page_subtitle_text) }
            val valueView: TextView by lazy { view.findViewById<TextView>(R.id.naw_about_page_subtitle_value) }
        }
    }

    class LinkListAdapter : RecyclerView.Adapter<LinkListAdapter.LinkViewHolder>() {
        private var links: List<Link> = emptyList()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LinkViewHolder {
            return LinkViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.ui_naw_page_spec1_link, parent, false
                )
            )
        }

        /**
         * The click listener is replaced on each bind, so a recycled button never keeps an old
         * action.
         */
        override fun onBindViewHolder(holder: LinkViewHolder, position: Int) {
            holder.linkView.text = links[position].text
            holder.linkView.setOnClickListener {
                // The item is looked up when clicked, using the list held at that moment and the
                // position captured at bind time.
                links[position].onClicked()
            }
        }

        override fun getItemCount(): Int {
            return links.size
        }

        fun updateLinks(links: List<Link>) {
            this.links = links
            notifyDataSetChanged()
        }

        class LinkViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
            /**
             * The link row layout's root must be a Button, or this cast fails on first access.
             */
            val linkView: Button by lazy { view as Button }
        }
    }

    class VerticalSpaceDecoration(private val space: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Only the bottom offset is set, so every item, including the last, gets space below
            // it and none above.
            outRect.bottom = space
        }
    }
}

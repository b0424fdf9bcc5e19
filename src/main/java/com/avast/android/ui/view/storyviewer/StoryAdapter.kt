/*
 * Adapts story segments to RecyclerView pages. Each segment's layout resource doubles as its view
 * type, so onCreateViewHolder inflates that id directly, and holders are reused only among
 * segments sharing a layout. Binding branches on the StoryData subtype: default pages set a title
 * and image from resource ids, while custom pages hand the inflated view to their binder.
 */
package com.avast.android.ui.view.storyviewer

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import com.avast.android.ui.databinding.UiStoryItemBinding

class StoryAdapter(val context: Context, private val storySegments: List<StorySegment>) :
    RecyclerView.Adapter<StoryAdapter.StoryHolder>() {

    override fun getItemViewType(position: Int): Int {
        // Returning the layout id lets onCreateViewHolder treat viewType as the resource to
        // inflate.
        return storySegments[position].storyData.layoutRes
    }

    override fun getItemCount(): Int = storySegments.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StoryHolder {
        val view = LayoutInflater.from(context).inflate(viewType, parent, false)
        return StoryHolder(view)
    }

    override fun onBindViewHolder(holder: StoryHolder, position: Int) {
        holder.bind(storySegments[position])
    }

    inner class StoryHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(storySegment: StorySegment) {
            storySegment.storyData.apply {
                when (this) {
                    is StoryData.Default -> {
                        val data: StoryData.Default = this
                        UiStoryItemBinding.bind(itemView).apply {
                            // The title resource is parsed as HTML in legacy mode, so markup
                            // inside the string renders as styled text.
                            title.text = HtmlCompat.fromHtml(context.getString(data.title), HtmlCompat.FROM_HTML_MODE_LEGACY)
                            image.setImageResource(data.image)
                        }
                    }
                    is StoryData.Custom -> {
                        // itemView was inflated from this binder's own layout, because that layout
                        // is the view type.
                        binder.bindView(itemView)
                    }
                }
            }
        }
    }
}

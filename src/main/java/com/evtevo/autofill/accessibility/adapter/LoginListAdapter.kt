/*
 * Backs a list view with one row per form, shows each form's username property as the row title,
 * and reuses row views through a holder kept in each view's tag.
 */
package com.evtevo.autofill.accessibility.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.evtevo.autofill.R
import com.evtevo.autofill.model.IForm

class LoginListAdapter(context : Context?, mLoginDataList: List<IForm?>) : BaseAdapter() {
    private val items : List<IForm?>
    private val inflater : LayoutInflater

    init {
        items = mLoginDataList
        inflater = LayoutInflater.from(context)
    }

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): IForm? = items[position]

    /**
     * The position doubles as the id, so ids are not stable if the order of the list changes.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val viewHolder: ViewHolder
        if (convertView == null) {
            val rootView = inflater.inflate(R.layout.accessibility_login_list_item, null)
            // Storing the holder as the tag lets recycled rows skip the findViewById lookup.
            viewHolder = ViewHolder(rootView).also { it.rootView.tag = it }

        } else {
            // The cast assumes every recycled view was inflated by this adapter.
            viewHolder = convertView.tag as ViewHolder
        }

        // Populate views
        val data = getItem(position)
        viewHolder.title?.visibility = View.VISIBLE
        // A null form or a missing username property leaves the title text null.
        viewHolder.title?.text = data?.getProperty("username")
        return viewHolder.rootView
    }

    class ViewHolder(val rootView : View) {
        var title : TextView? = null

        init {
            title = rootView.findViewById(R.id.list_title)
        }
    }

}

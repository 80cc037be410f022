/*
 * Plain list adapter that renders ShareItemModel entries as icon, label and red-dot cells. Callers
 * must assign items and context before the host view asks for counts or views, since both are
 * lateinit and throw if read while unset.
 */
package com.lansaren.dimensionplus.share

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView

import com.lansaren.dimensionplus.R

class ShareAdapter : BaseAdapter() {
    class ShareGridViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    lateinit var items: List<ShareItemModel>
    lateinit var context: Context
    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): Any {
        return items[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Inflates a fresh item layout on every call; the holder only wraps the view for lookups.
     * INVISIBLE rather than GONE keeps the red dot's space, so cells line up whether or not the
     * dot shows.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = LayoutInflater.from(context).inflate(R.layout.layoyt_popwindow_share_item,null)
        val holder = ShareGridViewHolder(view)

        holder.itemView.findViewById<ImageView>(R.id.iv_share_img).setImageResource(items[position].shareImageId)
        holder.itemView.findViewById<TextView>(R.id.tv_share_text).text = items[position].shareText
        holder.itemView.findViewById<Group>(R.id.red_point).visibility =
            if (items[position].showRed) View.VISIBLE else View.INVISIBLE
        return view
    }
}

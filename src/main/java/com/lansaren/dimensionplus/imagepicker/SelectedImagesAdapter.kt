/*
 * Shows the already-selected images and videos in a RecyclerView, one numbered tile per entry of
 * selectList, and reports taps on a tile's image or its select button to the caller through
 * onItemClick and onItemRemove. onCreateViewHolder and onBindViewHolder hand off to
 * inflateViewHolder and bindItem, which build and fill a ViewHolder.
 */
package com.lansaren.dimensionplus.imagepicker

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.lansaren.dimensionplus.R

class SelectedImagesAdapter(
    val context: Context,
    val selectList: ArrayList<SelectImageModel>,
    val onItemClick: (Int, SelectImageModel) -> Unit,
    val onItemRemove: (Int, SelectImageModel) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Looks up its child views once, at construction; the inflated layout must contain all five
     * ids, or assigning a missing view to these non-null fields throws.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView
        val duration: TextView
        val selectNum: TextView
        val selectButton: View
        val foreground: View

        init {
            image = itemView.findViewById(R.id.item_img)
            duration = itemView.findViewById(R.id.item_duration)
            selectNum = itemView.findViewById(R.id.tv_select_num)
            selectButton = itemView.findViewById(R.id.btn_select_picture)
            foreground = itemView.findViewById(R.id.view_foreground)
        }
    }

    fun bindItem(holder: ViewHolder, position: Int) {
        val model = selectList[position]
        Glide.with(context)
            .load(model.filePath)
            .centerCrop()
            .into(holder.image)
        // The badge shows the 1-based order, so the third entry (position 2) reads 3.
        holder.selectNum.text = (position + 1).toString()
        holder.selectNum.isVisible = true
        // Set on every bind, because a recycled holder may still show a previous item's
        // visibility.
        holder.duration.isVisible = model.isVideo
        if (model.isVideo) {
            holder.duration.text = "视频"
        }
        holder.foreground.isVisible = false
        // The listeners capture this bind's position and model, so they report those values until
        // the holder is bound again.
        holder.image.setOnClickListener {
            onItemClick.invoke(position, model)
        }
        holder.selectButton.setOnClickListener {
            onItemRemove.invoke(position, model)
        }
    }

    fun inflateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(context)
            .inflate(R.layout.activity_pickerview_item_image_picker, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return selectList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only creates this ViewHolder type.
        bindItem(holder as ViewHolder, position)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return inflateViewHolder(parent, viewType)
    }
}

/*
 * Shows media rows from a Cursor as a grid of thumbnails and tracks a multi-selection in the
 * caller's selectList. swapCursor must supply a cursor before any rows appear. Each bind reads one
 * row into a PhotoItem and loads its thumbnail with Glide. Taps add or remove entries in
 * selectList and then rebind every row. Selected rows show their 1-based order, and unselected
 * rows are dimmed once the total, video or image limits are reached.
 */
package com.lansaren.dimensionplus.imagepicker

import android.content.Context
import android.database.Cursor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.imagepicker.imagerloader.MediaType

class ImagePickerAdapter(
    val mContext: Context,
    private val mediaType: Int,
    val selectList: ArrayList<SelectImageModel>,
    val maxImageCount: Int,
    val maxVideoCount: Int,
    val maxSelectCount: Int
) : RecyclerView.Adapter<ImagePickerAdapter.GridViewHolder>() {

    val isVideoMediaType: Boolean
        get() = mediaType == MediaType.videoType

    private var cursor: Cursor? = null
    private var itemClickListener: OnItemClickListener? = null
    /**
     * Cleared the first time position 0 is bound, so the automatic preview of the first item fires
     * only once for this adapter; swapCursor does not reset it.
     */
    private var firstItemPending: Boolean = true

    fun setItemClickListener(itemClickListener: OnItemClickListener?) {
        this.itemClickListener = itemClickListener
    }

    override fun getItemCount(): Int {
        return if (cursor == null) {
            0
        } else {
            cursor!!.count
        }
    }

    override fun onBindViewHolder(viewHolder: GridViewHolder, position: Int) {
        cursor?.let {
            // check throws IllegalStateException if the row cannot be reached, rather than binding
            // stale data.
            check(it.moveToPosition(position)) { "Could not move cursor to position $position when trying to bind view holder" }

            val photoItem = PhotoItem.valueOf(it)

            Glide.with(mContext)
                .load(photoItem.contentUri)
                .into(viewHolder.thumbnail)

            viewHolder.duration.text = formatDuration(photoItem.duration)
            viewHolder.thumbnail.visibility = View.VISIBLE

            val selectImageModel = SelectImageModel(
                photoItem.contentUri.toString(),
                isVideoMediaType
            )
            selectImageModel.mineType = photoItem.mimeType

            // Previews the first item as soon as it is bound, so a preview is shown without any
            // tap.
            if ((position == 0 && firstItemPending)) {
                itemClickListener?.onItemClick("" + photoItem.contentUri)
                firstItemPending = false
            }

            // 大图预览
            viewHolder.thumbnail.setOnClickListener {
                itemClickListener?.onItemClick("" + photoItem.contentUri)
            }

            // 单选按钮点击
            viewHolder.selectButton.setOnClickListener {
                // A select tap sends onItemClick before onSelect, so the listener previews the
                // item before handling the selection.
                itemClickListener?.onItemClick("" + photoItem.contentUri)
                itemClickListener?.onSelect("" + photoItem.contentUri)
                // The toggle relies on SelectImageModel equality, since a new model is built on
                // each bind.
                if (selectList.contains(selectImageModel)) {
                    selectList.remove(selectImageModel)
                } else {
                    selectList.add(selectImageModel)
                }

                // A full refresh is needed because removing one entry shifts the numbers shown on
                // later selections and can change the dimming of every row.
                this@ImagePickerAdapter.notifyDataSetChanged()
            }

            val contentUri = photoItem.contentUri
            var selectImageModel1: com.lansaren.dimensionplus.imagepicker.SelectImageModel? = null
            // Matches on filePath, so an existing entry is found even when it is a different
            // instance from the one built above.
            for (selectItem in selectList) {
                if (selectItem.filePath == contentUri.toString()) {
                    selectImageModel1 = selectItem
                    break
                }
            }

            selectImageModel1?.let {
                // The number is 1-based, so the third entry in selectList shows "3".
                val index = selectList.indexOf(it) + 1
                viewHolder.selectNum.text = index.toString()
                viewHolder.selectNum.visibility = View.VISIBLE
                viewHolder.foreground.visibility = View.GONE
                // Selected rows return early, so they are never dimmed.
                return
            }
            viewHolder.selectNum.visibility = View.INVISIBLE

            // With maxSelectCount 9 and 9 entries, every unselected row gets the dimming overlay.
            if (selectList.size < maxSelectCount) {
                if (isVideoMediaType) {
                    // In video mode only video entries count against maxVideoCount.
                    if (selectList.filter {
                            it.isVideo
                        }.size >= maxVideoCount) {
                        viewHolder.foreground.visibility = View.VISIBLE
                        return
                    }
                }
                if (isVideoMediaType) {
                    viewHolder.foreground.visibility = View.GONE
                } else if (selectList.filter {
                        !it.isVideo
                    }.size >= maxImageCount) {
                    viewHolder.foreground.visibility = View.VISIBLE
                } else {
                    viewHolder.foreground.visibility = View.GONE
                }
            } else {
                viewHolder.foreground.visibility = View.VISIBLE
                return
            }

            return
        }

    }



    override fun onCreateViewHolder(viewGroup: ViewGroup, itemType: Int): GridViewHolder {
        val inflater = LayoutInflater.from(mContext)
        val view = inflater.inflate(R.layout
            .activity_pickerview_item_image_picker, viewGroup, false)
        return GridViewHolder(view)
    }

    fun swapCursor(newCursor: Cursor) {
        // Passing the same instance again skips a redundant refresh.
        if (newCursor === this.cursor) {
            return
        }

        this.cursor = newCursor
        this.notifyDataSetChanged()
        this.notifyItemChanged(0)
    }

    interface OnItemClickListener {
        fun onItemClick(uri: String)
        fun onSelect(uri: String)
    }

    class GridViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val thumbnail: ImageView = itemView.findViewById(R.id.item_img)
        val duration: TextView = itemView.findViewById(R.id.item_duration)
        val selectNum: TextView = itemView.findViewById(R.id.tv_select_num)
        val selectButton: View = itemView.findViewById(R.id.btn_select_picture)
        val foreground: View = itemView.findViewById(R.id.view_foreground)

    }

    companion object {

        /**
         * Converts milliseconds to "mm:ss", dropping whole hours: 3725000 ms is 3725 s, which is
         * 125 s after % 3600, giving "02:05". Zero returns an empty string.
         */
        fun formatDuration(duration: Long): String {
            if (duration == 0L) {
                return ""
            }
            val minute = (duration / 1000 % 3600 / 60)
            val second = (duration / 1000 % 3600 % 60)
            var minuteText = minute.toString()
            if (minuteText.length < 2) {
                minuteText = "0$minuteText"
            }
            var secondText = second.toString()
            if (secondText.length < 2) {
                secondText = "0$secondText"
            }
            return "$minuteText:$secondText"
        }

    }
}

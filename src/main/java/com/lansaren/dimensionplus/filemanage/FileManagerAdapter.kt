package com.lansaren.dimensionplus.filemanage

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.lansaren.android.utils.FileUtils2
import com.lansaren.dimensionplus.R

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Each row shows one `File`: its name, an icon chosen by type, a size (or child count plus size
 * for folders) and the last-modified time. Clicks go to an optional listener, together with the
 * row position. `context` may be null unless the list holds `.png` or `.jpg` files, because of the
 * `!!` used for those.
 */
class FileManagerAdapter(private var context: Context?, private var files: List<File>) : RecyclerView.Adapter<FileManagerAdapter.ViewHolder>() {
    private var onFileClickListener: OnFileClickListener? = null

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val file: File = files[position]
        viewHolder.name.text = file.name
        // A recycled holder may still have an image load running for an earlier file. Clearing it
        // stops that load from later overwriting this row's icon.
        Glide.with(viewHolder.icon).clear(viewHolder.icon)
        if (file.isFile){
            viewHolder.icon.setImageResource(R.drawable.ic_file_generic)
            // The generic icon set above shows until Glide finishes. Caching is skipped, so a
            // changed file is always read from disk. The match is case-sensitive, so `a.PNG` keeps
            // the generic icon.
            if (file.name.endsWith(".png") || file.name.endsWith(".jpg")) {
                Glide.with(context!!).load(file)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(viewHolder.icon)
            }
            if (file.name.endsWith(".txt")){
                viewHolder.icon.setImageResource(R.drawable.ic_file_txt)
            }
            if (file.name.endsWith(".log")){
                viewHolder.icon.setImageResource(R.drawable.ic_file_log)
            }
            viewHolder.details.text = FileUtils2.getFormattedSize(file)
        }else{
            viewHolder.icon.setImageResource(R.drawable.ic_folder_vector)
            val childFile = FileUtils2.listChildFiles(file)
            val formattedSize: String = FileUtils2.getFormattedSize(file)
            // For a folder with 3 children this gives "3个项目 | " followed by the formatted size.
            viewHolder.details.text = childFile.size.toString() + "个项目 | " + formattedSize
        }

        val date = Date(file.lastModified())
        // `Locale.CHINA` only fixes the formatting locale. The time itself is shown in the
        // device's default time zone.
        val dateText : String = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.CHINA).format(date)
        viewHolder.date.text = dateText
        // `position` is captured at bind time. This holds only because `setFiles` rebinds every
        // row.
        viewHolder.itemView.setOnClickListener { onFileClickListener?.onFileClick(position, file) }
        viewHolder.itemView.setOnLongClickListener {
            onFileClickListener?.onFileLongClick(position, file)
            // Returning true consumes the long press, so the plain click listener does not also
            // fire.
            true
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        // Passing the parent with attachToRoot false gives the row the parent's layout params
        // without adding it twice.
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_file_dir_list, viewGroup, false)
        return ViewHolder(view)
    }

    fun setOnFileClickListener(onFileClickListener: OnFileClickListener?) {
        this.onFileClickListener = onFileClickListener
    }

    override fun getItemCount(): Int {
        return files.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var name: TextView = itemView.findViewById(R.id.item_name)
        var icon: ImageView = itemView.findViewById(R.id.item_icon)
        var details: TextView = itemView.findViewById(R.id.item_details)
        var date: TextView = itemView.findViewById(R.id.item_date)
    }

    fun setFiles(files: List<File>){
        this.files = files
        // A full refresh rebinds every visible row, which keeps the positions captured in the
        // click listeners correct.
        notifyDataSetChanged()
    }
    interface OnFileClickListener {
        fun onFileLongClick(position: Int, item: File)
        fun onFileClick(position: Int, item: File)
    }

}

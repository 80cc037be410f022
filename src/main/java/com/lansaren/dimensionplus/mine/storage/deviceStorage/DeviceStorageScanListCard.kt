/*
 * Recycler holder for one device scan entry: initView finds the child views once and wires the
 * detail button, and bindModel fills the title, project name, size, date and cover from the bound
 * model. The bound model is kept so that detail clicks report the current one. Dates are printed
 * through one formatter shared in the companion object.
 */
package com.lansaren.dimensionplus.mine.storage.deviceStorage

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.lansaren.android.setViewInvisible
import com.lansaren.android.showView
import com.lansaren.android.utils.FileSizeUtils
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.dimensionplus.R
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

class DeviceStorageScanListCard(parent: ViewGroup, val delegate: Delegate?):
    RsHolder<DeviceStorageScanModel>(parent, R.layout.layout_device_storage_scan_list_card) {
    interface Delegate {
        fun onDetailClick(scanModel: DeviceStorageScanModel)
    }

    var selectIcon: ImageView? = null
    var titleView: TextView? = null
    var descPrefixView: TextView? = null
    var descView: TextView? = null
    var sizeView: TextView? = null
    var dateView: TextView? = null
    var coverView: ImageView? = null
    var processSuccessView: View? = null
    var detailButton: ImageView? = null

    private var item: DeviceStorageScanModel? = null

    override fun initView(itemView: View?) {
        super.initView(itemView)
        selectIcon = itemView?.findViewById(R.id.iv_select)
        titleView = itemView?.findViewById(com.calroto.android.R.id.tv_title)
        descPrefixView = itemView?.findViewById(R.id.tv_desc_prefix)
        descView = itemView?.findViewById(com.calroto.android.R.id.tv_desc)
        sizeView = itemView?.findViewById(R.id.tv_size)
        dateView = itemView?.findViewById(R.id.tv_date)
        coverView = itemView?.findViewById(R.id.iv_corver)
        processSuccessView = itemView?.findViewById(R.id.layout_process_success)
        detailButton = itemView?.findViewById(R.id.iv_detail)
        detailButton?.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                item?.let {
                    delegate?.onDetailClick(it)
                }
            }
        })
    }

    override fun bindModel(adapter: RsAdapter?, scanModel: DeviceStorageScanModel?, position: Int) {
        this.item = scanModel
        // A null model skips the whole bind, leaving the views as the previous bind set them.
        scanModel?.let { item ->
            // iconView
            if (item.isSelected) {
                selectIcon?.setImageResource(R.drawable.ic_active_space_select_yes)
            } else {
                selectIcon?.setImageResource(R.drawable.ic_active_space_select_none)
            }
            // title
            titleView?.text = item.scanID
            // description
            if (item.projectName.isNullOrBlank()) {
                descPrefixView?.setViewInvisible()
                descView?.text = ""
            } else {
                descPrefixView?.showView()
                descView?.text = item.projectName
            }
            // size
            val size = item.bSize ?: 0L
            sizeView?.text = FileSizeUtils.formatSize(size)
            // date, start is in seconds; missing start shows the epoch
            val start = item.date?.start ?: 0L
            // Multiplying by 1000 turns seconds into the milliseconds that Date expects; for
            // example, 90 s becomes 90,000 ms.
            val date = Date(start * 1000)
            dateView?.text = dateFormat.format(date)
            // 封面
            coverView?.let { iv ->
                Glide.with(itemView.context).clear(iv)
                // The clear just above leaves the view empty unless a non-blank path names an
                // existing file, so a recycled row never keeps another item's cover.
                item.scanCloudPreviewFilePath?.let { path ->
                    if (path.isNotBlank()) {
                        val coverFile = File(item.scanCloudPreviewFilePath!!)
                        if (coverFile.exists()) {
                            Glide.with(itemView.context).load(coverFile).into(iv)
                        }
                    }
                }
            }
        }
    }
    companion object {
        /**
         * The pattern gives 24-hour time to the second. The default locale and time zone apply,
         * and every card shares this one instance.
         */
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    }
}

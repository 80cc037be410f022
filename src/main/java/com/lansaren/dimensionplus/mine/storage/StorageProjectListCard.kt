/*
 * Recycler holder for one stored project: initView finds the child views once and wires the detail
 * button, and bindModel fills those views for each bound model. Cover loads go through Glide, with
 * a key kept in the ImageView tag so that rebinding the same cover skips a new load.
 */
package com.lansaren.dimensionplus.mine.storage

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.lansaren.android.dpToPxInt
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.utils.DisplayUtil
import com.lansaren.android.utils.FileSizeUtils
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.model.StorageProjectModel
import com.lansaren.dimensionplus.utils.GlideTransFormation
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder

class StorageProjectListCard(parent: ViewGroup, val delegate: Delegate?):
    RsHolder<StorageProjectModel>(parent, R.layout.layout_storage_project_list_card) {
    /**
     * Receives detail clicks, and the holder forwards the bound project to it. Nothing happens
     * when the delegate is null.
     */
    interface Delegate {
        fun onDetailClick(project: StorageProjectModel)
    }

    var selectIcon: ImageView? = null
    var titleView: TextView? = null
    var sizeView: TextView? = null
    var coverView: ImageView? = null
    var processSuccessView: View? = null
    var detailButton: ImageView? = null

    private var project: StorageProjectModel? = null

    override fun initView(itemView: View?) {
        super.initView(itemView)
        selectIcon = itemView?.findViewById(R.id.iv_select)
        titleView = itemView?.findViewById(com.calroto.android.R.id.tv_title)
        sizeView = itemView?.findViewById(R.id.tv_size)
        coverView = itemView?.findViewById(R.id.iv_corver)
        processSuccessView = itemView?.findViewById(R.id.layout_process_success)
        detailButton = itemView?.findViewById(R.id.iv_detail)
        // The project is read at click time, so a recycled holder reports the model bound last,
        // and nothing is sent while it is null.
        detailButton?.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                project?.let {
                    delegate?.onDetailClick(it)
                }
            }
        })
    }

    override fun bindModel(adapter: RsAdapter?, project: StorageProjectModel?, position: Int) {
        this.project = project
        // The whole bind is skipped when the model or its projectModel is null, so the views keep
        // whatever the previous bind set.
        project?.projectModel?.let { p ->
            // iconView
            if (project.isStarred) {
                selectIcon?.setImageResource(R.drawable.ic_active_space_select_yes)
            } else {
                selectIcon?.setImageResource(R.drawable.ic_active_space_select_none)
            }
            // title
            titleView?.text = p.projectName
            // size
            val duration = if (project.isLocked) {
                project.updatedAt
            } else {
                project.createdAt
            }
            sizeView?.text = FileSizeUtils.formatSize(duration)
            // 完成標記
            processSuccessView?.let {
                // The completion mark shows only for status 4 or 5. INVISIBLE, unlike GONE, keeps
                // its space in the layout.
                it.visibility = if (p.status == 5 || p.status == 4) {
                    View.VISIBLE
                } else {
                    View.INVISIBLE
                }
            }
            // 封面
            coverView?.let { iv ->
                if (!p.titlePictureUrl.isBlank()) {
                    iv.scaleType = ImageView.ScaleType.FIT_CENTER
                    // The width is the screen width less 40 dp, and the height is half of that: a
                    // 1080 px screen at density 3 gives 960 by 480.
                    val width = DisplayUtil.getScreenWidth(itemView.context) - 40.dpToPxInt()
                    // The tag holds the URL last loaded into this view, so the same URL on rebind
                    // keeps the current image.
                    if (iv.tag != p.titlePictureUrl) {
                        iv.tag = p.titlePictureUrl
                        Glide.with(itemView.context)
                            .load(p.titlePictureUrl)
                            .apply(RequestOptions.bitmapTransform(GlideTransFormation(width, width/2, p.titlePictureUrl)))
                            .into(iv)
                    }
                } else {
                    iv.scaleType = ImageView.ScaleType.CENTER_CROP
                    val file = ProjectFileManager.getDisplayFile(p.projectId)
                    // Without a display file, the tag is reset, pending loads are cleared and the
                    // default drawable is shown. The return then ends bindModel.
                    if (file == null || !file.exists()) {
                        iv.setTag(null)
                        Glide.with(itemView.context).clear(iv)
                        Glide.with(itemView.context).load(R.drawable.bg_card_default).into(iv)
                        return
                    } else {
                        // The tag joins the path and the modification time, so a file overwritten
                        // at the same path gets a new tag and reloads.
                        val newTag = file.absolutePath + file.lastModified()
                        if (iv.getTag() != newTag) {
                            // Both caches are skipped so that a changed file at the same path is
                            // read anew rather than served from cache.
                            val requestOptions = RequestOptions
                                .skipMemoryCacheOf(true)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)

                            Glide.with(itemView.context)
                                .load(file)
                                .apply(requestOptions)
                                .into(iv)
                            iv.setTag(newTag)
                        }
                    }
                }
            }

        }
    }
}

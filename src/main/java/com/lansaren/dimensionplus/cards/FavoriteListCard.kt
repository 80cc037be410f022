/*
 * Binds a ProjectModel into a card that shows a rounded Glide cover, the project name and its
 * thumbs-up count. Taps on the share icon or on the content area both go to dispatchItemClick with
 * the same model. clearCover is a separate call that clears the cover's tag and Glide request.
 */
package com.lansaren.dimensionplus.cards

import android.app.Activity
import android.view.ViewGroup

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.utils.dp
import com.lansaren.dimensionplus.R
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder
import kotlinx.android.synthetic.main.layout_card_favorite_list.view.*

class FavoriteListCard(val rootView: ViewGroup) :
    RsHolder<ProjectModel>(rootView, R.layout.layout_card_favorite_list) {

    override fun bindModel(adapter: RsAdapter, data: ProjectModel, position: Int) {
        val options = RequestOptions.bitmapTransform(RoundedCorners(6.dp))

        Glide.with(itemView.context).load(data.titlePictureUrl).apply(options).into(itemView.cover)
        itemView.title.text = data.projectName
        itemView.tv_lick.text = data.thumbsUpCount.toString()
        itemView.iv_share.setOnClickListener {
            dispatchItemClick(data, it)
        }
        itemView.contentView.setOnClickListener {
            dispatchItemClick(data, it)
        }
    }

    fun clearCover() {
        itemView.cover.tag = null
        // The view's context must be an Activity, because the cast throws otherwise, and Glide is
        // not asked to clear once that Activity is finishing or destroyed.
        if (!(itemView.context as Activity).isFinishing && !(itemView.context as Activity).isDestroyed) {
            Glide.with(itemView.context).clear(itemView.cover)
        }
    }
}

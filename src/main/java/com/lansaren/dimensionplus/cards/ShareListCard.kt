/*
 * ShareListCard renders one share option in the share popup as an image and a label. It also shows
 * or hides a red-dot Group according to the model's showRed flag.
 */
package com.lansaren.dimensionplus.cards

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.Group

import com.lansaren.android.setViewInvisible
import com.lansaren.android.showView
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.share.ShareItemModel
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder

class ShareListCard(viewGroup: ViewGroup) : RsHolder<ShareItemModel>(viewGroup, R.layout.layoyt_popwindow_share_item) {
    override fun bindModel(adapter: RsAdapter?, model: ShareItemModel?, position: Int) {
        // A null model skips the whole block, so a reused holder keeps its previous image, text
        // and dot.
        model?.run {
            itemView.findViewById<ImageView>(R.id.iv_share_img).run {
                setImageResource(model.shareImageId)
            }
            itemView.findViewById<TextView>(R.id.tv_share_text).run {
                text = model.shareText
            }

            // The Group applies the visibility to every view it references. INVISIBLE keeps their
            // space, so items with and without a dot line up.
            if (model.showRed) {
                val group = itemView.findViewById<Group>(R.id.red_point)
                group.showView()
            }else{
                val group = itemView.findViewById<Group>(R.id.red_point)
                group.setViewInvisible()
            }

        }
    }
}

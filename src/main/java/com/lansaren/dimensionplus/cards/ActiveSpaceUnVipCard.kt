/*
 * Binds a list row that shows a rank number for an active-space item, drawn in a bold italic asset
 * typeface when that font loads. The number is the row position plus one, unless the item's status
 * is not -1, in which case it is the status plus one.
 */
package com.lansaren.dimensionplus.cards

import android.view.ViewGroup
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.model.ActiveSpaceListInfo
import com.lansaren.dimensionplus.utils.FontManager
import com.lansaren.dimensionplus.view.GradientColorTextView
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder

class ActiveSpaceUnVipCard(viewGroup: ViewGroup):
    RsHolder<ActiveSpaceListInfo.ActiveItem>(viewGroup, R.layout.layout_card_share_vip_un) {

    override fun bindModel(
        adapter: RsAdapter?,
        item: ActiveSpaceListInfo.ActiveItem?,
        position: Int
    ) {
        // A null item skips all of this, so a reused row keeps the number from its previous bind.
        item?.apply {
            FontManager.loadAssetTypeface("din-boldItalic.otf")?.let {
                itemView.findViewById<GradientColorTextView>(R.id.tv_n).apply {
                    typeface = it
                }
            }
            itemView.findViewById<GradientColorTextView>(R.id.tv_n).text = "${position + 1}"
            // For example, status 4 shows "5" whatever the position, while status -1 keeps the
            // position-based text set just above.
            if(status != -1){
                itemView.findViewById<GradientColorTextView>(R.id.tv_n).text = "${status + 1}"
            }
        }

    }
}

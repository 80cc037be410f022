/*
 * Binds a list row that offers an upgrade action for an active-space item. When the bold italic
 * asset typeface loads, it is applied to two gradient text views. Taps on the upgrade text view go
 * to dispatchItemClick with the bound item, which may be null.
 */
package com.lansaren.dimensionplus.cards

import android.view.ViewGroup
import android.widget.TextView
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.model.ActiveSpaceListInfo
import com.lansaren.dimensionplus.utils.FontManager
import com.lansaren.dimensionplus.view.GradientColorTextView
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder

class ActiveSpaceVipUpdateCard(viewGroup: ViewGroup):
    RsHolder<ActiveSpaceListInfo.ActiveItem>(viewGroup, R.layout.layout_card_share_vip_update) {

    override fun bindModel(
        adapter: RsAdapter?,
        item: ActiveSpaceListInfo.ActiveItem?,
        position: Int
    ) {
        // If the typeface cannot be loaded, both views keep the font from the layout.
        FontManager.loadAssetTypeface("din-boldItalic.otf")?.let {
            itemView.findViewById<GradientColorTextView>(R.id.tv_n).apply {
                typeface = it
            }
            itemView.findViewById<GradientColorTextView>(R.id.tv_x).apply {
                typeface = it
            }
        }
        // The listener is replaced on every bind, so it always carries the item from the latest
        // bind.
        itemView.findViewById<TextView>(R.id.tv_update_vip).setOnClickListener { view ->
            dispatchItemClick(item, view)
        }
    }
}

/*
 * Row holder for one identity, showing its text and a selected or unselected icon from isSelected.
 * Every notifyDataSetChanged rebinds the row, which keeps the icon in step with the flag.
 */
package com.lansaren.dimensionplus.mine.identity

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.model.IdentityModel
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder

class SwitchIdentityCard(viewGroup: ViewGroup) : RsHolder<IdentityModel>(viewGroup, R.layout.layout_item_switch_identity) {
    override fun bindModel(adapter: RsAdapter?, identityModel: IdentityModel?, i: Int) {
        // A null model leaves the row's previous content in place.
        identityModel ?: return
        itemView.findViewById<TextView>(R.id.nameTxView).text = identityModel.text
        val selectView = itemView.findViewById<ImageView>(R.id.selectView)
        if (identityModel.isSelected) {
            selectView.setImageResource(R.drawable.ic_selected)
        } else {
            selectView.setImageResource(R.drawable.ic_unselected)
        }
    }
}

/*
 * Binds one identity entry of the chooser list to its row by showing the model's text in the row's
 * label.
 */
package com.lansaren.dimensionplus.mine.identity

import android.view.ViewGroup
import android.widget.TextView
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.model.IdentityModel
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder

class IdentityChooseCard(viewGroup: ViewGroup) :
    RsHolder<IdentityModel>(viewGroup, R.layout.layout_item_identify) {

    override fun bindModel(rsAdapter: RsAdapter?, model: IdentityModel?, position: Int) {
        // A null model leaves the recycled row's earlier text in place.
        if (model == null) return
        itemView.findViewById<TextView>(R.id.tv_identify).text = model.text
    }
}

/*
 * Binds a device title and name from the model into the two text views of a list row; a null model
 * returns early and leaves whatever text the row already shows.
 */
package com.lansaren.dimensionplus.cards

import android.view.ViewGroup
import android.widget.TextView
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.model.VRProjectInfoDeviceModel
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder

/**
 * VR 项目信息：设备卡片
 */
internal class VRProjectInfoDeviceCard(viewGroup: ViewGroup) :
    RsHolder<VRProjectInfoDeviceModel>(
        viewGroup, R.layout.layout_vrproject_info_device_card
    ) {

    override fun bindModel(adapter: RsAdapter?, model: VRProjectInfoDeviceModel?, index: Int) {
        model ?: return
        itemView.findViewById<TextView>(R.id.tv_title).text = model.title
        itemView.findViewById<TextView>(R.id.tv_name).text = model.name
    }
}

/*
 * Binds one DeviceModel into a list row: the name in bold, a selected or unselected icon, and a
 * dimmed, non-clickable row while the device is connecting.
 */
package com.lansaren.android.module.galois.views

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.lansaren.android.module.galois.R
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder

/**
 * Desc:     连接 galois 设备条目
 */
class GaloisDeviceCard(viewGroup: ViewGroup) :
    RsHolder<DeviceModel>(viewGroup, R.layout.galois_layout_card_galois_connect) {
    override fun bindModel(adapter: RsAdapter?, model: DeviceModel?, position: Int) {
        if (model == null) return
        val tvName = itemView.findViewById<TextView>(R.id.tv_name)
        tvName.paint.isFakeBoldText = true
        tvName.text = model.name
        val ivSelect = itemView.findViewById<ImageView>(R.id.iv_select)
        ivSelect.setImageResource(if (model.selected) R.drawable.base_ic_selected else R.drawable.base_ic_unselected)
        // Both alpha and clickability are set on every bind, so a row that is bound again shows
        // only the current model's connecting state.
        ivSelect.alpha = if (model.isConnecting) 0.3f else 1.0f
        itemView.isClickable = !model.isConnecting
    }
}

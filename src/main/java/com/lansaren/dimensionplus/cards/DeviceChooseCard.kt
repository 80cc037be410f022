/*
 * Binds a selectable device row that shows the name in fake bold and a selected or unselected
 * icon, and dims and disables the row while the device is connecting.
 */
package com.lansaren.dimensionplus.cards

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.model.DeviceModel
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder

class DeviceChooseCard(viewGroup: ViewGroup) : RsHolder<DeviceModel>(viewGroup, R.layout.layout_card_device_choose) {
    override fun bindModel(adapter: RsAdapter?, model: DeviceModel?, position: Int) {
        // A null model returns early and leaves the reused row as it was last bound.
        model ?: return
        itemView.findViewById<TextView>(R.id.nameTxView).apply {
            text = model.name
            paint.isFakeBoldText = true
        }

        itemView.findViewById<ImageView>(R.id.selectView).apply {
            setImageResource(if (model.selected) R.drawable.ic_selected_2 else R.drawable.ic_unselected)
            // The 0.3 alpha goes with the click block below to show that the row is busy while
            // connecting.
            alpha = if (model.isConnecting) 0.3f else 1.0f
        }
        itemView.isClickable = !model.isConnecting
    }
}

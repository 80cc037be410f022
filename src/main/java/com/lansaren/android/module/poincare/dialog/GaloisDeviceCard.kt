/*
 * Holder that draws one DeviceModel as a list row: a bold name, a selected or unselected icon, and
 * a dimmed, non-clickable state while the device is connecting.
 */
package com.lansaren.android.module.poincare.dialog

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.lansaren.android.module.poincare.R
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder

internal class GaloisDeviceCard(viewGroup: ViewGroup) : RsHolder<DeviceModel>(viewGroup, R.layout.poincare_layout_card_galois_connect
) {

    override fun bindModel(adapter: RsAdapter?, data: DeviceModel?, position: Int) {
        // A null model changes nothing, so a reused row keeps whatever it showed before.
        data?.let { deviceModel ->
            itemView.findViewById<TextView>(R.id.tv_name).apply {
                paint.isFakeBoldText = true
                text = deviceModel.name
            }
            itemView.findViewById<ImageView>(R.id.iv_select).apply {
                setImageResource(
                    if (deviceModel.isSelected) {
                        R.drawable.base_ic_selected
                    } else {
                        R.drawable.base_ic_unselected
                    }
                )
                // Only the icon is dimmed, to 30% opacity; the name stays fully opaque.
                alpha = if (deviceModel.isConnecting) {
                    0.3F
                } else {
                    1F
                }
            }
            // This is set on every bind, so a recycled row that was connecting becomes clickable
            // again when bound to an idle device.
            itemView.isClickable = !deviceModel.isConnecting
        }
    }
}

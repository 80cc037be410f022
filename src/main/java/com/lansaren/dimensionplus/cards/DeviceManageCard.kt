/*
 * Binds a managed-device row with the device name, a connected or not-connected label, a minimum
 * width taken from the screen, a divider hidden on the last row, and a red point marker. GALOIS
 * names are shortened to their first and last dash-separated parts. A null model still runs the
 * label, width, divider and red point steps, treating the row as not connected and without a red
 * point.
 */
package com.lansaren.dimensionplus.cards

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.lansaren.android.model.DeviceType
import com.lansaren.android.view.CircleImageView
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.model.DeviceInfoWithRedPoint
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder

class DeviceManageCard(viewGroup: ViewGroup) : RsHolder<DeviceInfoWithRedPoint>(viewGroup, R.layout.layout_card_manage_device) {
    override fun bindModel(adapter: RsAdapter?, point: DeviceInfoWithRedPoint?, position: Int) {
        point?.run {
            deviceInfo?.run {
                if (deviceType == DeviceType.GALOIS) {
                    // For example, "A-B-C" becomes "A-C". A name with no dash becomes "A-A",
                    // because its first and last parts are the same piece.
                    val name = scanResultModel.displayName.split("-")
                    itemView.findViewById<TextView>(R.id.tv_name).text = "${name.first()}-${name.last()}"
                } else {
                    itemView.findViewById<TextView>(R.id.tv_name).text = scanResultModel.displayName
                }
            }
        }
        itemView.findViewById<TextView>(R.id.tv_connect_status).apply {
            // A missing model or device info counts as not connected.
            val isConnected = point?.deviceInfo?.connected ?: false
            if (isConnected) {
                text = itemView.context.resources.getString(R.string.is_connected)
                setTextColor(itemView.context.resources.getColor(R.color.rs_color_text7))
            } else {
                text = itemView.context.resources.getString(R.string.not_connected)
                setTextColor(itemView.context.resources.getColor(R.color.rs_color_text4))
            }
        }
        itemView.findViewById<ConstraintLayout>(R.id.cl_device).run {
            // minWidth is the display width minus cl_device's left and right margins; a 1080 px
            // display with 16 px margins on each side gives 1048. Both margins count as 0 when the
            // layout params are not MarginLayoutParams.
            val wm = itemView.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val screenWidth = wm.defaultDisplay.width
            val containerParams = (itemView.findViewById<ConstraintLayout>(R.id.cl_device).layoutParams as? ViewGroup.MarginLayoutParams)
            val mSpaceCardWidth = screenWidth - (containerParams?.leftMargin ?: 0)
            minWidth = mSpaceCardWidth - (containerParams?.rightMargin ?: 0)
        }

       adapter?.models?.run {
            // Only the last row of the adapter's models hides its divider, using INVISIBLE so the
            // space is kept. A null adapter or models list leaves the divider as it was.
            if(position==this.size-1){
                itemView.findViewById<View>(R.id.v_line).visibility = View.INVISIBLE
            } else {
                itemView.findViewById<View>(R.id.v_line).visibility = View.VISIBLE
            }
        }


        itemView.findViewById<CircleImageView>(R.id.iv_red_point).run {
            // INVISIBLE rather than GONE keeps the marker's space in the layout when there is no
            // red point.
            visibility = if (point != null && point.showRedPoint) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }
        }
    }
}

/*
 * Shows a popup with a battery percentage, colored red below 20 and green otherwise, and shows "_"
 * when the level is negative. updateBattery writes to the views only while isShowing() is true. It
 * is called from setBatteryLevel and again from onContentViewCreated, so a level stored earlier
 * can reach the views then.
 */
package com.lansaren.android.module.pan.views

import android.content.Context
import android.view.View
import android.widget.TextView
import com.lansaren.android.log.RsLog
import com.lansaren.android.module.pan.R
import com.lansaren.android.widget.RsPopupView

class BatteryInfoDialog(context: Context) : RsPopupView(context) {

    /**
     * -1 stands for an unknown level, which is shown as "_" and colored red because it is below
     * 20.
     */
    @JvmField
    var batteryLevel: Int = -1

    var greenColor = context.resources.getColor(R.color.rs_color_green)
    var redColor = context.resources.getColor(R.color.rs_color_red)

    override fun getLayoutId(): Int {
        return R.layout.pan_layout_dialog_battery_info
    }

    override fun onContentViewCreated(view: View) {
        RsLog.logDefault("updateBattery onViewCreated", isShowing())
        updateBattery()
    }


    fun setBatteryLevel(level: Int): BatteryInfoDialog {
        this.batteryLevel = level
        updateBattery()
        return this
    }

    private fun updateBattery() {
        RsLog.logDefault("updateBattery: %s", isShowing())
        // When the popup is not showing, the level is only stored.
        if (isShowing()) {
            val level_txt = if (batteryLevel >= 0) {
                batteryLevel.toString()
            } else {
                "_"
            }
            RsLog.logDefault("updateBattery: %s", level_txt)
            (findView(R.id.tv_desc) as TextView).text = level_txt
            // For example, 19 gives red and 20 gives green; any negative level also gives red.
            if (batteryLevel < 20) {
                (findView(R.id.tv_desc) as TextView).setTextColor(redColor)
                (findView(R.id.tv_percent) as TextView).setTextColor(redColor)
            } else {
                (findView(R.id.tv_desc) as TextView).setTextColor(greenColor)
                (findView(R.id.tv_percent) as TextView).setTextColor(greenColor)
            }
        }
    }

}

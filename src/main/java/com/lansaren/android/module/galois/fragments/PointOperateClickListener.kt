/*
 * Shows the point-operation introduction window next to the tapped icon, placed with bottom-left
 * gravity, a fixed x of 30 and a vertical offset taken from the icon's position in the window.
 */
package com.lansaren.android.module.galois.fragments

import android.view.Gravity
import android.view.View
import android.widget.ImageView
import com.lansaren.android.module.galois.dialogs.PointOperateIntruWindow
import com.lansaren.android.utils.SafeClickListener

class PointOperateClickListener(private val port: ShootFragPort) : SafeClickListener() {
    override fun onSafeClick(v: View) {
        val ivPointOperateIntroduction = v as ImageView
        val intArray = IntArray(2)
        ivPointOperateIntroduction.getLocationInWindow(intArray)
        val margin = 20 + 200
        // The offset is the fragment view's height minus the icon's top y, plus the fixed margin.
        // For example, a height of 1600 and an icon top of 1200 give 400 + 220 = 620.
        val y =
            port.requireView().height - intArray[1] + margin
        val popupWindow = PointOperateIntruWindow(port.requireContext())
        popupWindow.showAtLocation(
            ivPointOperateIntroduction,
            Gravity.LEFT or Gravity.BOTTOM,
            30,
            y
        )
    }
}

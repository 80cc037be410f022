/*
 * Popup that inflates pan_layout_dialog_point_location_tip and does nothing more once shown.
 */
package com.lansaren.android.module.pan.views

import android.content.Context
import android.view.View
import com.lansaren.android.module.pan.R
import com.lansaren.android.widget.RsPopupWindow2

class PointLocationTipDialog(context: Context) : RsPopupWindow2(context) {

    override fun getLayoutId(): Int = R.layout.pan_layout_dialog_point_location_tip

    override fun onShown(view: View) {
    }
}

/*
 * Popup view showing the device-offline tip layout; it copies its description into the tv_desc
 * text when the content view is created.
 */
package com.lansaren.android.module.pan.views

import android.content.Context
import android.view.View
import android.widget.TextView

import com.lansaren.android.widget.RsPopupView
import com.lansaren.android.module.pan.R

class DeviceOfflineTipDialog(context: Context) : RsPopupView(context) {

    /**
     * Set this before the content view is created; later changes are not shown.
     */
    var description: String = ""

    override fun getLayoutId(): Int {
        return R.layout.pan_layout_dialog_device_offline_tip
    }


    override fun onContentViewCreated(view: View) {
        findView<TextView>(R.id.tv_desc).text = description
    }

}

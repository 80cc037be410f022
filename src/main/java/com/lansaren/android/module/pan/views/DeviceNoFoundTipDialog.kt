/*
 * Popup view that shows the device-not-found tip layout and adds no behavior once its content view
 * is created.
 */
package com.lansaren.android.module.pan.views

import android.content.Context
import android.view.View

import com.lansaren.android.widget.RsPopupView
import com.lansaren.android.module.pan.R

class DeviceNoFoundTipDialog(context: Context) : RsPopupView(context) {

    override fun getLayoutId(): Int {
        return R.layout.pan_layout_dialog_device_no_found_tip
    }

    override fun onContentViewCreated(view: View) {}

}

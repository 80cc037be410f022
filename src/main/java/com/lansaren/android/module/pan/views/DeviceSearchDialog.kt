/*
 * Popup view that shows the device-search layout; its content callback is empty, so the layout is
 * displayed as it is.
 */
package com.lansaren.android.module.pan.views

import android.content.Context
import android.view.View

import com.lansaren.android.widget.RsPopupView
import com.lansaren.android.module.pan.R

class DeviceSearchDialog(context: Context) : RsPopupView(context) {

    override fun getLayoutId(): Int {
        return R.layout.pan_layout_dialog_device_search
    }


    override fun onContentViewCreated(view: View) {

    }

}

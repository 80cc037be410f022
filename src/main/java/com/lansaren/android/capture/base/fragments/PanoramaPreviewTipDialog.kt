/*
 * Popup that displays one stored tip string in its title view.
 */
package com.lansaren.android.capture.base.fragments

import android.content.Context
import android.view.View
import android.widget.TextView
import com.lansaren.android.capture.base.R
import com.lansaren.android.widget.RsPopupWindow2

class PanoramaPreviewTipDialog(context: Context) : RsPopupWindow2(context) {
    /**
     * Starts empty, so showing the popup before setTipText leaves a blank title.
     */
    private var tipText: String = ""
    fun setTipText(tipText: String) {
        this.tipText = tipText
    }

    override fun getLayoutId(): Int {
        return R.layout.pan_layout_dialog_panorama_preview_tip
    }

    /**
     * The title is set only here, so changing the text after the popup appears has no visible
     * effect until onShown runs again.
     */
    override fun onShown(view: View) {
        (findCachedView(R.id.tv_title) as TextView).text = tipText
    }
}

/*
 * Shows a dialog built from a fixed layout whose close icon dismisses it.
 */
package com.lansaren.android.capture.base

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.widget.RsDialog

internal class PointFeatureIntruWindow(context: Context) : RsDialog(context) {
    override fun getLayoutId(): Int {
        return R.layout.galois_layout_character_tools_title_detail2
    }

    /**
     * Stays null until onContentViewCreated finds the icon in the inflated layout.
     */
    private var closeButton: ImageView? = null

    /**
     * Runs once the content view exists, so the lookup by id can find the close icon.
     */
    override fun onContentViewCreated(view: View) {
        closeButton = findViewById<ImageView>(R.id.iv_close)
        closeButton?.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                v as ImageView
                dismissDialog()
            }
        })
    }
}

/*
 * Popup window that inflates the section guide layout, turns off outside touch and does nothing
 * extra once shown.
 */
package com.lansaren.android.module.galois.views

import android.content.Context
import android.view.View
import com.lansaren.android.module.galois.R
import com.lansaren.android.widget.RsPopupWindow2

internal class SectionGuideDialog(context: Context)
    : RsPopupWindow2(context) {

    override fun getLayoutId(): Int =
            R.layout.galois_layout_dialog_section_guide

    override fun isOutsideTouchable(): Boolean = false

    override fun onShown(view: View) {
    }


}

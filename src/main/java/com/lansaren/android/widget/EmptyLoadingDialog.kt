/*
 * Supplies a dialog with an empty layout, no background dimming and no cancellation, so its look
 * and lifetime are left entirely to the caller.
 */
package com.lansaren.android.widget

import android.content.Context
import android.view.View
import com.lansaren.android.base.R

class EmptyLoadingDialog(context: Context) : RsDialog(context) {
    override fun getLayoutId(): Int {
        return R.layout.base_layout_dialog_empty
    }

    override fun onContentViewCreated(view: View) {
    }

    override fun getDimAmount(): Float {
        return 0f
    }

    override fun isCancelable(): Boolean {
        return false
    }
}

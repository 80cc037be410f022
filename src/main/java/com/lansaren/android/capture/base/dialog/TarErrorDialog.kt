/*
 * Shows a tar error dialog that sits at the bottom with a bottom-in theme in portrait and is
 * centered with the base theme in landscape. Finish runs onConfirm, if it is set, and then
 * dismisses; close only dismisses.
 */
package com.lansaren.android.capture.base.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import com.lansaren.android.capture.base.R
import com.lansaren.android.utils.ScreenUtils
import com.lansaren.android.widget.RsDialog

class TarErrorDialog(context: Context) : RsDialog(context) {

    var onConfirm: (() -> Unit)? = null

    override fun getThemeStyle(): Int {
        return if (ScreenUtils.isPortrait()) {
            R.style.BottomInDialogStyle
        } else {
            super.getThemeStyle()
        }
    }

    override fun getGravity(): Int {
        return if (ScreenUtils.isPortrait()) Gravity.BOTTOM else Gravity.CENTER
    }

    override fun getLayoutId(): Int = R.layout.cbase_layout_dialog_tar_error

    override fun onContentViewCreated(view: View) {
        findViewById<View>(R.id.ivClose).setOnClickListener { dismiss2() }
        // onConfirm is invoked before dismiss2 is called, and a null onConfirm just dismisses.
        findViewById<View>(R.id.tvFinish).setOnClickListener {
            onConfirm?.invoke()
            dismiss2()
        }
    }
}

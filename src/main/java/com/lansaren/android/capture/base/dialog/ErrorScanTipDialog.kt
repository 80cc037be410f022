/*
 * Shows a scan error tip at the bottom of the screen in portrait and at the right in landscape, in
 * a fullscreen window. The close and delete icons both just dismiss it, and touches outside it do
 * not close it.
 */
package com.lansaren.android.capture.base.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.lansaren.android.capture.base.R
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.utils.ScreenUtils
import com.lansaren.android.widget.RsDialog

class ErrorScanTipDialog(context: Context) : RsDialog(context) {

    override fun getGravity(): Int {
        return if( ScreenUtils.isPortrait() ) Gravity.BOTTOM else Gravity.RIGHT
    }

    override fun getLayoutId(): Int {
        return R.layout.cbase_layout_dialog_error_scan_tip
    }

    override fun onContentViewCreated(view: View) {
        findViewById<View>(R.id.iv_close).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                dismiss2()
            }
        })
        // The delete icon only dismisses, the same as close.
        findViewById<View>(R.id.iv_delete).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                dismiss2()
            }
        })
    }

    /**
     * FLAG_FULLSCREEN hides the status bar. The layout flags let the content sit under it and keep
     * it from shifting when the system bars change.
     */
    override fun onWindowReady(window: Window?) {
        super.onWindowReady(window)
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        // 内容布局延伸到状态栏下方
        window?.decorView?.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
    }

    override fun isCanceledOnTouchOutside(): Boolean {
        return false
    }
}

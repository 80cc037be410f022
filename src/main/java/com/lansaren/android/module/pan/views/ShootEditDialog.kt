/*
 * Dialog that hides the status bar and is placed by a gravity the caller can change, RIGHT by
 * default. It offers a close button and a layout_floorAlign row. Tapping that row runs the
 * floor-align lambda from setAlignCallbacks and then dismisses, and the close button only
 * dismisses.
 */
package com.lansaren.android.module.pan.views

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.lansaren.android.module.pan.R
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.widget.RsDialog

class ShootEditDialog(context: Context) : RsDialog(context) {

    private var onFloorAlign: (() -> Unit)? = null
    private var onManualAlign: (() -> Unit)? = null
    /**
     * Returned by getGravity; setGravity replaces it, so call setGravity before the window is
     * positioned.
     */
    private var gravity = Gravity.RIGHT

    fun setAlignCallbacks(onManualAlign: () -> Unit, onFloorAlign: () -> Unit): ShootEditDialog {
        this.onManualAlign = onManualAlign
        this.onFloorAlign = onFloorAlign
        return this
    }

    fun setGravity(gravity: Int){
        this.gravity = gravity
    }

    override fun getGravity(): Int = gravity

    override fun getLayoutId(): Int = R.layout.pan_layout_dialog_shoot_edit

    override fun onContentViewCreated(view: View) {
        // 关闭弹窗
        findRequiredView(R.id.iv_close).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                dismiss()
            }
        })
        // 选择地面对齐
        // 地面对齐
        findRequiredView(R.id.layout_floorAlign).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                onFloorAlign?.invoke()
                dismiss()
            }
        })
    }

    /**
     * Same full-screen window setup as the phone shoot setting dialog: the status bar is hidden
     * and the layout extends under it.
     */
    override fun onWindowReady(window: Window?) {
        super.onWindowReady(window)
        // 隐藏状态栏
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        window?.decorView?.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    }
}

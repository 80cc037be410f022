/*
 * Builds a bottom-anchored dialog about notification permission from a fixed layout and theme. It
 * wires its clickable views once the base class hands over the inflated view in initView. Callers
 * attach callbacks through chainable setters. The click handlers read those callbacks only when a
 * click arrives, so setting them any time before the click takes effect.
 */
package com.lansaren.dimensionplus.widget

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.widget.RsDialog
import com.lansaren.dimensionplus.R

/**
 * 自定义底部通知权限弹窗
 */
class NotificationPermissionDialog(context: Context) : RsDialog(context) {
    private var confirmButton: TextView? = null
    private var cancelButton: TextView? = null
    private var permissionSwitch: ImageView? = null
    private var permissionRow: View? = null
    private var cancelListener: (() -> Unit)? = null
    private var permissionListener: (() -> Unit)? = null

    override fun getLayoutId(): Int {
        return R.layout.layout_notification_permission_dialog
    }

    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }

    /**
     * Returns the same dialog so calls can be chained; passing null clears the callback.
     */
    fun setCancelListener(cancelListener: (() -> Unit)?): NotificationPermissionDialog {
        this.cancelListener = cancelListener
        return this
    }

    fun setPermissionListener(permissionListener: (() -> Unit)?): NotificationPermissionDialog {
        this.permissionListener = permissionListener
        return this
    }
    override fun getThemeStyle(): Int {
        return R.style.BottomInDialogStyle
    }

    override fun onContentViewCreated(view: View) {
        // 初始化控件
        permissionSwitch = view.findViewById(R.id.tv_permission_switch)
        permissionRow = view.findViewById(R.id.rl_permission)
        // The cancel button id comes from the com.calroto.android resource package, not from this
        // module's R.
        cancelButton = view.findViewById(com.calroto.android.R.id.tv_cancel)
        confirmButton = view.findViewById(R.id.tv_ok)

        // 设置点击事件
        confirmButton?.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // The confirm button only closes the dialog and calls no callback.
                dismiss()
            }
        })

        // 设置点击事件
        cancelButton?.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // Dismisses first, then notifies the cancel callback; with a null callback the tap
                // just closes the dialog.
                dismiss()
                cancelListener?.invoke()
            }
        })

        permissionRow?.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // Tapping the permission row forwards to the callback and leaves the dialog open.
                permissionListener?.invoke()
            }
        })
    }
}

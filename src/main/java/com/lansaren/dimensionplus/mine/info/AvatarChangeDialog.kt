/*
 * Bottom-anchored dialog that offers two ways to change the avatar: picking an image or opening
 * the camera. Callers register each action through chainable setters that return the dialog.
 * onContentViewCreated then binds the layout's rows to those actions. Each choice runs its
 * callback, if one was set, and then dismisses the dialog. Tapping the root view, the cancel text
 * or the area outside the dialog only dismisses it.
 */
package com.lansaren.dimensionplus.mine.info

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.widget.RsDialog
import com.lansaren.dimensionplus.R

/**
 * 文件描述：头像修改弹窗
 */

class AvatarChangeDialog(context: Context) : RsDialog(context) {
    /**
     * Both callbacks stay null until their setter is called. A click with no callback set still
     * dismisses the dialog.
     */
    private var imageSelectCallback: (() -> Unit)? = null
    private var openCameraCallback: (() -> Unit)? = null

    fun setImageSelectCallback(block: () -> Unit): AvatarChangeDialog {
        imageSelectCallback = block
        return this
    }

    fun setOpenCameraCallback(callBack: () -> Unit): AvatarChangeDialog {
        openCameraCallback = callBack
        return this
    }

    override fun onContentViewCreated(view: View) {
        // Clicks on the root view itself close the dialog. Clicks on the rows below go to their
        // own listeners.
        view.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                dismiss()
            }
        })

        view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                dismiss()
            }
        })

        view.findViewById<ConstraintLayout>(R.id.cl_image_select).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                imageSelectCallback?.invoke()
                dismiss()
            }
        })

        view.findViewById<TextView>(R.id.tv_open_camera).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                openCameraCallback?.invoke()
                dismiss()
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_dialog_avatar_change
    }

    /**
     * Returning true lets a touch outside the dialog window close it, like the cancel text does.
     */
    override fun isCanceledOnTouchOutside(): Boolean {
        return true
    }

    override fun getThemeStyle(): Int {
        return R.style.ProjectFuncDialogStyle
    }

    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }
}

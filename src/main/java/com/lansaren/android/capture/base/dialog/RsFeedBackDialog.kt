/*
 * Bottom dialog with three feedback actions: share logs through shareLogCallback, open
 * NetDetectionActivity, or stop showing the dialog. The choice to stop is kept in a companion flag
 * that show3 checks, so it holds for every instance.
 */
package com.lansaren.android.capture.base.dialog

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lansaren.android.capture.base.NetDetectionActivity
import com.lansaren.android.capture.base.R
import com.lansaren.android.ui.RsDialogComponent
import com.lansaren.android.utils.SafeClickListener

class RsFeedBackDialog(context: Context) : RsDialogComponent(context) {
    /**
     * Defaults to a no-op, so tv_1 only dismisses unless a caller sets it.
     */
    var shareLogCallback: (() -> Unit) = {  }

    companion object {
        /**
         * Shared by all instances and kept only in memory. After tv_3 is tapped, no instance shows
         * again until the process restarts.
         */
        var needShow: Boolean = true
    }

    override fun getContentLayoutRes(): Int {
        return R.layout.cbase_layout_dialog_feedback
    }

    override fun onContentViewCreated(view: View) {
        view.findViewById<ImageView>(R.id.iv_close).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                dismiss3()
            }
        })
        view.findViewById<TextView>(R.id.tv_1).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                shareLogCallback()
                dismiss3()
            }
        })
        view.findViewById<TextView>(R.id.tv_2).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                this@RsFeedBackDialog.context.startActivity(Intent(this@RsFeedBackDialog.context, NetDetectionActivity::class.java))
                dismiss3()
            }
        })
        view.findViewById<TextView>(R.id.tv_3).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                needShow = false
                dismiss3()
            }
        })
    }

    /**
     * Skips the base show3 entirely while needShow is false, so the dialog is not displayed at
     * all.
     */
    override fun show3() {
        if( needShow )
            super.show3()
    }

    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }
}

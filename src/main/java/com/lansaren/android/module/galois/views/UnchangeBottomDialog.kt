/*
 * Bottom-anchored dialog with close, acknowledge and switch-device actions. title, desc and
 * galoisNum fill their text views when the content view is created.
 */
package com.lansaren.android.module.galois.views

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.lansaren.android.module.galois.R
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.widget.RsDialog

/**
 * 底部弹出的提示弹窗，支持切换设备
 */
class UnchangeBottomDialog protected constructor(context: Context) : RsDialog(context) {
    /**
     * Read only in onContentViewCreated, so values must be set before the view is built; null
     * leaves the layout's own text.
     */
    var title: String? = null
    var desc: String? = null
    var galoisNum: String? = null

    /**
     * Runs on a click of the switch view, before dismissal.
     */
    var switchCallback: (() -> Unit)? = null

    override fun getThemeStyle(): Int {
        return R.style.BottomInDialogStyle
    }

    override fun getLayoutId(): Int {
        return R.layout.galois_layout_dialog_bottom_unchange
    }

    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }

    override fun onContentViewCreated(view: View) {
        // Close and acknowledge both just dismiss, through SafeClickListener's onSafeClick.
        findView<View>(R.id.ic_close).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                dismiss2()
            }

        })
        findView<View>(R.id.tv_know).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                dismiss2()
            }

        })
        findView<View>(R.id.tv_switch_equipment).setOnClickListener(object :
            SafeClickListener() {
            override fun onSafeClick(v: View) {
                switchCallback?.invoke()
                dismiss2()
            }

        })

        // Each field is applied independently, so any subset may be set.
        this.title?.let {
            view.findViewById<TextView>(R.id.tv_title).text = it
        }
        this.desc?.let {
            view.findViewById<TextView>(R.id.tv_desc).text = it
        }
        this.galoisNum?.let {
            view.findViewById<TextView>(R.id.tv_galois_num).text = it
        }
    }
}

/*
 * A small dialog anchored to the top of the screen, with a top-in theme, that shows a permission's
 * title, description and icon. PermissionDialog shows one while its request is pending. Set the
 * values with the setters before showing, because onContentViewCreated copies them into the views.
 */
package com.lansaren.android.widget

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lansaren.android.base.R

class PermissionTipDialog(context: Context) : RsDialog(context) {

    private var title: String = ""
    private var desc: String = ""
    /**
     * Defaults to a transparent drawable, so setImageResource gets a valid resource when no icon
     * is set.
     */
    private var icon: Int = R.drawable.base_bg_transparent

    fun setDesc(desc: String): PermissionTipDialog {
        this.desc = desc
        return this
    }

    fun setIcon(icon: Int): PermissionTipDialog {
        this.icon = icon
        return this
    }

    fun setTitle(title: String): PermissionTipDialog {
        this.title = title
        return this
    }

    override fun getDimAmount(): Float {
        return super.getDimAmount()
    }

    override fun getLayoutId(): Int = R.layout.base_layout_dialog_permission_tip

    override fun getThemeStyle(): Int {
        return R.style.TopInDialogStyle
    }

    override fun onContentViewCreated(view: View) {
        view.findViewById<TextView>(R.id.tv_title).text = title
        view.findViewById<TextView>(R.id.tv_desc).text = desc
        view.findViewById<ImageView>(R.id.iv_icon).setImageResource(icon)
    }

    override fun getGravity(): Int = Gravity.TOP
}

/*
 * Top-anchored tip dialog that shows a title and a description. setTitle and setDesc only store
 * text and return this for chaining. onContentViewCreated copies the stored text into the views,
 * so the setters must be called before the content view is created.
 */
package com.lansaren.dimensionplus.widget

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.lansaren.android.widget.RsDialog
import com.lansaren.dimensionplus.R

class PermissionTipDialog(context: Context) : RsDialog(context) {


    /**
     * Both strings default to empty, so any unset value shows blank.
     */
    private var title = ""

    private var desc = ""


    fun setDesc(desc:String):PermissionTipDialog{
        this.desc = desc
        return this
    }

    fun setTitle(title:String):PermissionTipDialog{
        this.title = title
        return this
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_dialog_permission_tip
    }

    override fun onContentViewCreated(view: View) {
        view.findViewById<TextView>(R.id.tv_title).text = title
        view.findViewById<TextView>(R.id.tv_desc).text = desc
    }

    override fun getGravity(): Int {
        return Gravity.TOP
    }

    override fun getThemeStyle(): Int {
        return R.style.TopInDialogStyle
    }
}

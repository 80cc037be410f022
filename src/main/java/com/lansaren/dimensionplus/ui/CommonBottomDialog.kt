/*
 * Bottom sheet whose content comes from a DialogConfig. setConfig must be called before the view
 * is bound, otherwise bindView returns at once and the layout keeps its defaults. Title, content
 * and button texts are parsed as HTML and shown only when non-empty. The close, left and right
 * buttons all report through callback.onItemClick with the clicked view and its id, so the caller
 * tells them apart by id.
 */
package com.lansaren.dimensionplus.ui

import android.content.Context
import android.graphics.Color
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.mine.view.AbstractBottomView

class CommonBottomDialog : AbstractBottomView() {
    override fun getBackgroundColor(): Int {
        // ARGB colour with alpha 9d over black, a translucent dim behind the sheet.
        return Color.parseColor("#9d000000")
    }

    override fun createView(context: Context?): View {
        return LayoutInflater.from(context).inflate(R.layout.layout_dialog_common_bottom, null, false)
    }

    override fun onDismissStart(context: Context?) {

    }

    /**
     * True when there is no config or its canceledOnTouchOutside is true; only a config with false
     * makes the sheet non-cancelable.
     */
    override fun isCancelable(): Boolean {
        return !(config != null && !config!!.getCanceledOnTouchOutside())
    }

    private var config: DialogConfig? = null

    override fun bindView(v: View?) {
        val config = config ?: return
        if (v == null) return
        v?.setOnClickListener {
            onRootClick(it)
        }
        v?.findViewById<ImageView?>(R.id.btn_close)?.setOnClickListener {
            onCloseClick(this, it)
        }
        if (config.getTitleText().isNotEmpty()) {
            v?.findViewById<TextView>(R.id.tv_title)?.text = Html.fromHtml(config.getTitleText())
            v.findViewById<TextView>(R.id.tv_title)?.visibility = View.VISIBLE
        }
        if (config.getContentText().isNotEmpty()) {
            v?.findViewById<TextView>(R.id.tv_content)?.text = Html.fromHtml(config.getContentText())
            v.findViewById<TextView>(R.id.tv_content)?.visibility = View.VISIBLE
        }
        if (config.getLeftButtonText().isNotEmpty()) {
            v?.findViewById<Button>(R.id.btn_left)?.text = Html.fromHtml(config.getLeftButtonText())
            v?.findViewById<Button>(R.id.btn_left)?.visibility = View.VISIBLE
            v?.findViewById<Button>(R.id.btn_left)?.setOnClickListener {
                onLeftClick(this, it);
            }
        }
        if (config.getRightButtonText().isNotEmpty()) {
            v?.findViewById<Button>(R.id.btn_right)?.text = Html.fromHtml(config.getRightButtonText())
            v?.findViewById<Button>(R.id.btn_right)?.visibility = View.VISIBLE
            v?.findViewById<Button>(R.id.btn_right)?.setOnClickListener {
                onRightClick(this, it);
            }
        }
        // The divider appears only when both buttons are visible.
        if (v?.findViewById<Button>(R.id.btn_left)?.visibility == View.VISIBLE && v.findViewById<Button>(
                R.id.btn_right
            )?.visibility == View.VISIBLE
        ) {
            v.findViewById<View>(R.id.view_divider)?.visibility = View.VISIBLE
        }
        // INVISIBLE keeps the close icon's space in the layout when it is hidden.
        if (config.getShowCloseIcon()) {
            v?.findViewById<ImageView?>(R.id.btn_close)?.visibility = View.VISIBLE
        } else {
            v?.findViewById<ImageView?>(R.id.btn_close)?.visibility = View.INVISIBLE
        }
    }

    companion object {
        private fun onRootClick(view: View) {

        }

        private fun onCloseClick(dialog: CommonBottomDialog, view: View) {
            dialog.callback?.onItemClick(view, view.id)
        }

        private fun onLeftClick(dialog: CommonBottomDialog, view: View) {
            dialog.callback?.onItemClick(view, view.id)
        }

        private fun onRightClick(dialog: CommonBottomDialog, view: View) {
            dialog.callback?.onItemClick(view, view.id)
        }
    }

    /**
     * Replaces the config that bindView and isCancelable read.
     */
    fun setConfig(config: DialogConfig?) {
        this.config = config
    }

}

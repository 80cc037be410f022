/*
 * Pops up a guide for point operations whose text lines come from HTML-formatted string resources.
 * When shown, it fills title rows 1 to 5 according to screen orientation and wires the close icon
 * to dismiss. In landscape the guide strings land in a different row order, and an optional sixth
 * row takes intro4.
 */
package com.lansaren.android.module.galois.dialogs

import android.content.Context
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lansaren.android.module.galois.R
import com.lansaren.android.utils.ScreenUtils
import com.lansaren.android.widget.RsPopupWindow2

/**
 * @api EN Point operation guide
 * @api CN 点位操作指引
 */
class PointOperateIntruWindow(context: Context) : RsPopupWindow2(context) {
    override fun getLayoutId(): Int {
        return R.layout.galois_layout_window_point_op_intru
    }

    override fun onContentViewCreated(contentView: ViewGroup) {
        super.onContentViewCreated(contentView)
    }

    override fun onShown(view: View) {
        // Portrait maps rows 1 to 5 one to one onto intro1 to intro5, and Html.fromHtml renders
        // the tags in those strings as styled text.
        if (ScreenUtils.isPortrait()) {
            getView<TextView>(R.id.tv_point_title1).text = Html.fromHtml(context.getString(R.string.galois_text_point_op_intro1))
            getView<TextView>(R.id.tv_point_title2).text = Html.fromHtml(context.getString(R.string.galois_text_point_op_intro2))
            getView<TextView>(R.id.tv_point_title3).text = Html.fromHtml(context.getString(R.string.galois_text_point_op_intro3))
            getView<TextView>(R.id.tv_point_title4).text = Html.fromHtml(context.getString(R.string.galois_text_point_op_intro4))
            getView<TextView>(R.id.tv_point_title5).text = Html.fromHtml(context.getString(R.string.galois_text_point_op_intro5))
        } else {
            // Landscape keeps rows 1 to 3 and moves intro5 and intro6 into rows 4 and 5. intro4
            // goes to row 6 only when that row exists.
            getView<TextView>(R.id.tv_point_title1).text = Html.fromHtml(context.getString(R.string.galois_text_point_op_intro1))
            getView<TextView>(R.id.tv_point_title2).text = Html.fromHtml(context.getString(R.string.galois_text_point_op_intro2))
            getView<TextView>(R.id.tv_point_title3).text = Html.fromHtml(context.getString(R.string.galois_text_point_op_intro3))
            getView<TextView>(R.id.tv_point_title4).text = Html.fromHtml(context.getString(R.string.galois_text_point_op_intro5))
            getView<TextView>(R.id.tv_point_title5).text = Html.fromHtml(context.getString(R.string.galois_text_point_op_intro6))
            // The sixth row is filled only when the inflated layout actually contains
            // tv_point_title6.
            if (findViewByIdOrNull<View>(R.id.tv_point_title6) != null) {
                getView<TextView>(R.id.tv_point_title6).text = Html.fromHtml(context.getString(R.string.galois_text_point_op_intro4))
            }
        }
        findViewById(R.id.ic_close).setOnClickListener {
            dismiss()
        }
    }
}

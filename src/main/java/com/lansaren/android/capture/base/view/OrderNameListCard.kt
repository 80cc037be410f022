/*
 * A list row holder that shows an order suggestion name, with the first match of the suggestion
 * key drawn in a fixed highlight colour.
 */
package com.lansaren.android.capture.base.view

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lansaren.android.capture.base.R
import com.lansaren.android.model.OrderSugModel
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder

class OrderNameListCard(viewGroup: ViewGroup) : RsHolder<OrderSugModel>(viewGroup, R.layout.cbase_layout_list_item_order_name) {

    private lateinit var textView : TextView

    override fun initView(rootView: View?) {
        super.initView(rootView)
        textView = rootView!!.findViewById<View>(R.id.tv_sug) as TextView
    }

    override fun bindModel(adapter: RsAdapter?, model: OrderSugModel?, position: Int) {
        // A null model returns early and leaves the row's previous text in place.
        if (model == null) {
            return
        }
        val spanText = SpannableString(model.name)
        val colorHight = Color.parseColor("#336DFF")
        // Only the first occurrence is coloured. Name "Order 12" with key "12" gives start 6 and
        // end 8, so the last two characters are coloured. No match gives -1 and plain text.
        val start = model.name.indexOf(model.sugKey)
        val end = start + model.sugKey.length
        if (start != -1) {
            spanText.setSpan(ForegroundColorSpan(colorHight), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        textView.text = spanText
    }
}

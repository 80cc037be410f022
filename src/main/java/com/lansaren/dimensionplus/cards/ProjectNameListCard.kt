/*
 * ProjectNameListCard shows one search suggestion, colouring the first place in the project name
 * where the search key appears. initView caches the TextView in a lateinit field, so initView must
 * run before bindModel.
 */
package com.lansaren.dimensionplus.cards

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.lansaren.android.model.SugProjectModel
import com.lansaren.dimensionplus.R
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder

class ProjectNameListCard(viewGroup: ViewGroup) : RsHolder<SugProjectModel>(viewGroup, R.layout.layout_card_project_name_list) {

    override fun initView(v: View?) {
        super.initView(v)
        textView = v!!.findViewById(R.id.tv_sug)
    }

    override fun bindModel(adapter: RsAdapter?, model: SugProjectModel?, position: Int) {
        model?.run {
            // Highlight the first occurrence of the search key in the name
            val spannableString = SpannableString(name)
            val color = Color.parseColor("#336DFF")
            // For name "Site Alpha" and key "Alpha", start is 5 and end is 10. A key that does not
            // occur gives -1, and the name is shown plain.
            val start = name.indexOf(sugKey)
            val end = start + sugKey.length
            if (start != -1)
                spannableString.setSpan(ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            textView.text = spannableString
        }
    }

    lateinit var textView: TextView
}

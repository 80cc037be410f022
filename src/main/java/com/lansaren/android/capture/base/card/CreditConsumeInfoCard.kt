/*
 * Shows an information row in a credit consumption list. RsAdapter calls bind, which casts the
 * model to CreditConsumeInfo and hands it to bindInfo to set the text and color of two labels in
 * the info layout.
 */
package com.lansaren.android.capture.base.card

import android.graphics.Color
import android.view.ViewGroup
import android.widget.TextView

import com.lansaren.android.capture.base.R
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.CreditConsumeInfo
import com.calroto.android.rsadapter.IRsAdapterModel
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder
import com.tencent.matrix.trace.core.AppMethodBeat

class CreditConsumeInfoCard(viewGroup: ViewGroup) : RsHolder<IRsAdapterModel>(viewGroup, R.layout.cbase_credit_consume_info) {
    init {
        AppMethodBeat.i(12155)
        AppMethodBeat.o(12155)
    }

    override fun bindModel(adapter: RsAdapter, model: IRsAdapterModel, position: Int) {
        AppMethodBeat.i(12176)
        // Any model other than CreditConsumeInfo makes this cast throw.
        bindInfo(adapter, model as CreditConsumeInfo, position)
        AppMethodBeat.o(12176)
    }

    fun bindInfo(adapter: RsAdapter, info: CreditConsumeInfo, position: Int) {
        AppMethodBeat.i(12168)
        itemView.findViewById<TextView>(R.id.credit_info_left).apply {
            text = info.leftText
            try {
                // An invalid color string such as "12AB" throws inside parseColor. It is only
                // logged, so the text still shows in whatever color the label already had.
                setTextColor(Color.parseColor(info.leftColor))
            } catch (e: Exception) {
                RsLog.I("CreditConsume color parse error 服务器返回的颜色leftColor value:${info.leftColor}")
            }
        }
        itemView.findViewById<TextView>(R.id.credit_info_right).apply {
            text = info.rightText
            try {
                setTextColor(Color.parseColor(info.rightColor))
            } catch (e: Exception) {
                RsLog.I("CreditConsume color parse error 服务器返回的颜色 rightColor value:${info.rightColor}")
            }
        }
        AppMethodBeat.o(12168)
    }
}

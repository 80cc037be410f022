/*
 * Renders the no-network row of a credit consumption list. bind casts the adapter's model to
 * CreditConsumeInfo, and bindInfo writes its single text and textColor into one label, ignoring
 * the left and right fields that the cost and info rows use.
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

class CreditConsumeNoNetworkCard(viewGroup: ViewGroup) : RsHolder<IRsAdapterModel>(viewGroup, R.layout.cbase_credit_consume_no_network) {
    init {
        AppMethodBeat.i(14152)
        AppMethodBeat.o(14152)
    }

    override fun bindModel(adapter: RsAdapter, model: IRsAdapterModel, position: Int) {
        AppMethodBeat.i(14182)
        bindInfo(adapter, model as CreditConsumeInfo, position)
        AppMethodBeat.o(14182)
    }

    fun bindInfo(adapter: RsAdapter, info: CreditConsumeInfo, position: Int) {
        AppMethodBeat.i(14173)
        itemView.findViewById<TextView>(R.id.credit_no_network_text).apply {
            text = info.text
            try {
                // A malformed textColor is logged rather than rethrown, so a bad server value
                // never hides the message, and the label keeps its prior color.
                setTextColor(Color.parseColor(info.textColor))
            } catch (e: Exception) {
                RsLog.I("CreditConsume color parse error 服务器返回的颜色value:${info.textColor}")
            }
        }
        AppMethodBeat.o(14173)
    }
}

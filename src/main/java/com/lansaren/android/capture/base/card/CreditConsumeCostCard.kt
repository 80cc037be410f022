/*
 * Binds one cost row of a credit consumption list built with RsAdapter. bind casts the generic
 * model to CreditConsumeInfo, and bindInfo fills a left and a right label with text and color
 * strings from the server.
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

class CreditConsumeCostCard(viewGroup: ViewGroup) : RsHolder<IRsAdapterModel>(viewGroup, R.layout.cbase_credit_consume_cost) {
    init {
        AppMethodBeat.i(11621)
        AppMethodBeat.o(11621)
    }

    override fun bindModel(adapter: RsAdapter, model: IRsAdapterModel, position: Int) {
        AppMethodBeat.i(11653)
        // The cast throws if the adapter pairs this holder with any other model type, so only
        // CreditConsumeInfo rows may use it.
        bindInfo(adapter, model as CreditConsumeInfo, position)
        AppMethodBeat.o(11653)
    }

    fun bindInfo(adapter: RsAdapter, info: CreditConsumeInfo, position: Int) {
        AppMethodBeat.i(11648)
        itemView.findViewById<TextView>(R.id.credit_cost_left).apply {
            text = info.leftText
            try {
                // parseColor accepts "#FF0000" or "red" but throws on "FF0000". The catch logs the
                // value and leaves the label's current color, which may be left over from an
                // earlier bind.
                setTextColor(Color.parseColor(info.leftColor))
            } catch (e: Exception) {
                RsLog.I("CreditConsume color parse error 服务器返回的颜色leftColor value:${info.leftColor}")
            }
        }
        itemView.findViewById<TextView>(R.id.credit_cost_right).apply {
            text = info.rightText
            try {
                setTextColor(Color.parseColor(info.rightColor))
            } catch (e: Exception) {
                RsLog.I("CreditConsume color parse error 服务器返回的颜色 rightColor value:${info.rightColor}")
            }
        }
        AppMethodBeat.o(11648)
    }
}

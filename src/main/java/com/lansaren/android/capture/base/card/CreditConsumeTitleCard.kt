/*
 * Renders the title row of a credit consumption list from the title layout. bind casts the model
 * to CreditConsumeInfo, and bindInfo sets one label's text and color from its text and textColor
 * fields.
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

class CreditConsumeTitleCard(viewGroup: ViewGroup) : RsHolder<IRsAdapterModel>(viewGroup, R.layout.cbase_credit_consume_title) {
    init {
        AppMethodBeat.i(15633)
        AppMethodBeat.o(15633)
    }

    override fun bindModel(adapter: RsAdapter, model: IRsAdapterModel, position: Int) {
        AppMethodBeat.i(15658)
        bindInfo(adapter, model as CreditConsumeInfo, position)
        AppMethodBeat.o(15658)
    }

    fun bindInfo(adapter: RsAdapter, info: CreditConsumeInfo, position: Int) {
        AppMethodBeat.i(15653)
        itemView.findViewById<TextView>(R.id.credit_title).apply {
            // The text is set before the color is parsed, so a failed parse still leaves the title
            // visible in its previous color, with only a log line to record the bad value.
            text = info.text
            try {
                setTextColor(Color.parseColor(info.textColor))
            } catch (e: Exception) {
                RsLog.I("CreditConsume color parse error 服务器返回的颜色value:${info.textColor}")
            }
        }
        AppMethodBeat.o(15653)
    }
}

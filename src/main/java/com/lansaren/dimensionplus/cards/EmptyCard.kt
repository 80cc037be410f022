/*
 * A placeholder holder that renders nothing from its model. Binding only logs the position and the
 * model, and the layout comes from the caller.
 */
package com.lansaren.dimensionplus.cards

import android.view.ViewGroup
import com.lansaren.android.log.RsLog
import com.calroto.android.rsadapter.IRsAdapterModel
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder

class EmptyCard(parent: ViewGroup, layoutId: Int) : RsHolder<IRsAdapterModel>(parent, layoutId) {
    override fun bindModel(adapter: RsAdapter, model: IRsAdapterModel, position: Int) {
        RsLog.I("EmptyCard", "onBindData: pos=$position, data=$model")
    }
}

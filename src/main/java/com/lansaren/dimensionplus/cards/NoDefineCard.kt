/*
 * Placeholder holder built with no parent view and layout id 0, whose bindModel does nothing with
 * its data.
 */
package com.lansaren.dimensionplus.cards

import com.calroto.android.rsadapter.IRsAdapterModel
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder

class NoDefineCard protected constructor() : RsHolder<IRsAdapterModel>(null, 0) {
    override fun bindModel(adapter: RsAdapter, data: IRsAdapterModel, position: Int) {

    }
}

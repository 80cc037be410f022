/*
 * Holds row data for NetworkChooseCard (display name, nullable connect state and normal-item flag)
 * and always reports data style 0.
 */
package com.lansaren.dimensionplus.widget

import com.calroto.android.rsadapter.IRsAdapterModel

data class NetworkChooseModel(val name:String, val connectContent:Boolean?, val isNormalItem:Boolean):IRsAdapterModel {
    override fun getDataStyle(): Int {
        return 0
    }
}

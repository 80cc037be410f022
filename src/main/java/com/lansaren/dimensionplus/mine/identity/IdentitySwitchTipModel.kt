/*
 * Adapter model whose getDataStyle returns a fixed style code.
 */
package com.lansaren.dimensionplus.mine.identity

import androidx.annotation.Keep
import com.calroto.android.rsadapter.IRsAdapterModel

@Keep
class IdentitySwitchTipModel : IRsAdapterModel {
    override fun getDataStyle(): Int {
        return -639049952
    }
}

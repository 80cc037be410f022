/*
 * A list-adapter item with no data of its own, whose getDataStyle returns the same fixed constant
 * as its companion's getType.
 */
package com.lansaren.dimensionplus.model

import androidx.annotation.Keep
import com.calroto.android.rsadapter.IRsAdapterModel

@Keep
class NotificationItemDivideModel: IRsAdapterModel {
    override fun getDataStyle():Int {
        return type
    }

    companion object {
        private val type = 47040658
        fun getType(): Int {
            return type
        }
    }
}

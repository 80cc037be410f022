/*
 * Pairs a name with an ssId string; data-class equality compares both fields.
 */
package com.lansaren.android.wifi

import androidx.annotation.Keep
import com.calroto.android.rsadapter.IRsAdapterModel

@Keep
data class WifiDeviceModel(val name: String?, val ssId: String) : IRsAdapterModel {
    override fun getDataStyle(): Int = 0
}

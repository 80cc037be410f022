/*
 * Adapter row holding an index, name, time and mutable selected flag; every instance reports data
 * style 0.
 */
package com.lansaren.dimensionplus.model

import androidx.annotation.Keep
import com.calroto.android.rsadapter.IRsAdapterModel

@Keep
data class ActiveSpaceModel(
    val index: Int,
    val name: String,
    val time: String,
    var selected: Boolean = false
) : IRsAdapterModel {
    override fun getDataStyle(): Int {
        return 0
    }
}

package com.lansaren.dimensionplus.model

import com.calroto.android.rsadapter.IRsAdapterModel

/**
 * One row of a VR project's operation log: the event id, its text, the text colour (e.g.
 * "#FF0000") and the time it happened.
 */
class VRProjectInfoLogModel(
    val id: String?,
    val result: String?,
    val color: String?,
    val time: String?
) : IRsAdapterModel {
    override fun getDataStyle(): Int {
        return 0
    }
}

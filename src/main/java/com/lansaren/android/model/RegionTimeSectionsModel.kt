/*
 * Serializable holder pairing floor region sections with break-point times; both lists may be
 * null.
 */
package com.lansaren.android.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class RegionTimeSectionsModel: Serializable{


    var regions: List<FloorRegionSectionModel>? = null

    //各个断点的时间点
    var break_points: List<Float>? = null
}

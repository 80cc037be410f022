/*
 * Stores a project's view state: scan id, center point, projection mode, display dimension,
 * longitude and latitude target, radius, floor and offline id. It can be passed as Serializable or
 * as Parcelable, and toString renders the whole object as JSON. The Parcel path writes and reads
 * only six of these fields, in a fixed order. After unparceling, the scan id, center and
 * projection are therefore null.
 */
package com.lansaren.android.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.lansaren.android.base.Float3
import com.lansaren.android.utils.JsonUtil
import java.io.Serializable

@Keep
class ProjectSnapshot() : Serializable, Parcelable {
    var moveInScreenScanId: String? = null

    // 中心点位置
    var objectCenter: Float3? = null

    // 投影模式
    var projection: Projection? = null

    var offLineId: String = ""

    var displayDimension: Int? = null

    // 经度
    var moveToLon: Float? = null

    // 纬度
    var moveToLa: Float? = null

    var radius: Float? = null

    // 楼层
    var floor: Int? = null

    /**
     * Reads must follow writeToParcel's order exactly. writeValue keeps nulls, so a null floor
     * comes back null. A null string read falls back to the empty offLineId default.
     */
    constructor(parcel: Parcel) : this() {
        displayDimension = parcel.readValue(Int::class.java.classLoader) as? Int
        moveToLon = parcel.readValue(Float::class.java.classLoader) as? Float
        moveToLa = parcel.readValue(Float::class.java.classLoader) as? Float
        radius = parcel.readValue(Float::class.java.classLoader) as? Float
        offLineId = parcel.readString() ?: ""
        floor = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    override fun toString(): String {
        return JsonUtil.jsonFromObject(this)
    }

    enum class Projection {
        PERSPECTIVE, PARALLEL
    }

    /**
     * This order is the contract the Parcel constructor reads back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(displayDimension)
        parcel.writeValue(moveToLon)
        parcel.writeValue(moveToLa)
        parcel.writeValue(radius)
        parcel.writeString(offLineId)
        parcel.writeValue(floor)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ProjectSnapshot> {
        override fun createFromParcel(parcel: Parcel): ProjectSnapshot {
            return ProjectSnapshot(parcel)
        }

        override fun newArray(size: Int): Array<ProjectSnapshot?> {
            return arrayOfNulls(size)
        }
    }
}

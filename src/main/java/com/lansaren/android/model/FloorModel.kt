/*
 * Describes one floor as an entry in a selectable list: its number, section and scan counts,
 * optional heights, display name and selection state. The display name follows the floorFormatText
 * rules unless floorName is set, and FLOOR_ALL marks the all-floors entry.
 */
package com.lansaren.android.model

import com.lansaren.android.base.R
import com.lansaren.android.base.RsBase
import com.calroto.android.rsadapter.IRsAdapterModel
import java.io.Serializable
import kotlin.math.abs

open class FloorModel : Serializable, IRsAdapterModel {
    companion object {
        // 当扫描数据在地下时，此字段可能为负数。
        fun floorFormatText(floor: Int): String {
            return if (floor == FLOOR_ALL) {
                RsBase.application.getString(R.string.base_all)
            } else {
                if (floor > 0) {
                    "${floor}F"
                } else {
                    "B${abs(floor)}"
                }
            }
        }

        fun of(floor: Int, selected: Boolean = false, floorName: String? = null): FloorModel {
            return FloorModel().also {
                it.floor = floor
                it.selected = selected
                it.floorName = floorName ?: ""
            }
        }

        const val FLOOR_ALL = 1000
    }

    var floor: Int = 1
    var sectionSize: Int = 0
    var scanSize: Int = 0
    var floorHeight: Float? = null
    var floorBottomYHeight: Float? = null
    var floorName: String = ""
        get() {
            if (field.isNotEmpty()) {
                return field
            } else {
                if (floor == FLOOR_ALL) {
                    return RsBase.application.getString(R.string.base_all)
                }
                return if (floor > 0) {
                    "${floor}F"
                } else {
                    "B${abs(floor)}"
                }
            }
        }

    var selected: Boolean = false

    /**
     * Equality and hashCode use only floor, so selection and names are ignored, and two models for
     * the same floor count as duplicates in sets and maps.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as FloorModel
        if (floor != other.floor) return false
        return true
    }

    override fun hashCode(): Int {
        return floor
    }

    override fun getDataStyle(): Int {
        return 0
    }

    fun isAllFloor(): Boolean = floor == FLOOR_ALL

}

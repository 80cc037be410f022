/*
 * Groups P2P, station and hardware sub-models behind lateinit fields, with equality and hashing
 * that defer to each sub-model's own equals and hashCode.
 */
package com.lansaren.android.device.poincare.entity

class PoincareWifiInfoInfoModel {
    lateinit var P2P: P2PWifiInfoModel
    lateinit var Station: StationWifiInfoModel
    lateinit var HardWare: PoincareHardWareModel

    /**
     * Stops at the first unequal field, so later fields of either object are read only when
     * earlier ones match; any unset field that gets read throws.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PoincareWifiInfoInfoModel) return false

        if (P2P != other.P2P) return false
        if (Station != other.Station) return false
        if (HardWare != other.HardWare) return false

        return true
    }

    override fun hashCode(): Int {
        var result = P2P.hashCode()
        result = 31 * result + Station.hashCode()
        result = 31 * result + HardWare.hashCode()
        return result
    }

    override fun toString(): String {
        return "PoincareWifiInfoInfoModel(P2P=$P2P, Station=$Station, HardWare=$HardWare)"
    }
}

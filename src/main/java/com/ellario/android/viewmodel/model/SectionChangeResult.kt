/*
 * Carries a scan id, its original section and floor, and whether the floor changed, all compared
 * by value. equals checks all four fields, and hashCode combines the same four fields with the
 * multiplier 31.
 */
package com.ellario.android.viewmodel.model

class SectionChangeResult(
    val scanId: String,
    val originSection: Int,
    val floorChanged: Boolean,
    val originFloor: Int,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SectionChangeResult) return false
        if (scanId != other.scanId) return false
        if (originSection != other.originSection) return false
        if (floorChanged != other.floorChanged) return false
        if (originFloor != other.originFloor) return false
        return true
    }

    override fun hashCode(): Int {
        var result = scanId.hashCode()
        result = 31 * result + originSection.hashCode()
        // The Boolean folds to 1 or 0. For example, true adds 1 after the running hash has been
        // multiplied by 31, which keeps the hash consistent with equals.
        result = 31 * result + (if (floorChanged) 1 else 0)
        result = 31 * result + originFloor.hashCode()
        return result
    }

    override fun toString(): String {
        return "SectionChangeResult(scanId=$scanId, originSection=$originSection, floorChanged=$floorChanged, originFloor=$originFloor)"
    }
}

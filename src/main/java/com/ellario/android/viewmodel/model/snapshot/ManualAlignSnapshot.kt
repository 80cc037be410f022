/*
 * Records the selected scan id and its transform array for manual align, extending Snapshot.
 * equals demands exactly this class, so subclass instances never match, and it compares the arrays
 * by content. hashCode and toString likewise use the array contents rather than identity.
 */
package com.ellario.android.viewmodel.model.snapshot

import com.lansaren.android.utils.MatrixUtil

class ManualAlignSnapshot : Snapshot() {
    var selectedScanId: String = ""
    var selectedScanTransform: FloatArray? = MatrixUtil.identityMatrix()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != ManualAlignSnapshot::class.java) return false
        other as ManualAlignSnapshot

        if (selectedScanId != other.selectedScanId) return false
        // Two null transforms match each other, while one null and one non-null never match.
        if (selectedScanTransform != null) {
            if (other.selectedScanTransform == null) return false
            if (!selectedScanTransform.contentEquals(other.selectedScanTransform)) return false
        } else if (other.selectedScanTransform != null) return false

        return true
    }

    override fun hashCode(): Int {
        var result = selectedScanId.hashCode()
        result = 31 * result + (selectedScanTransform?.contentHashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // Includes the inherited onlyStateSnapshot flag, although equals and hashCode ignore it.
        return "ManualAlignSnapshot(isOnlyStateSnapshot=$onlyStateSnapshot, selectedScanId='$selectedScanId', selectedScanTransform=${selectedScanTransform?.contentToString()})"
    }
}

/*
 * Holds a scan's id, name and integer status as a value type, built from either scan model through
 * the companion factories. Equality, hashing and the string form all cover the same three fields,
 * so instances behave consistently as set members or map keys. Every method pairs its trace enter
 * call with an exit call on each return path.
 */
package com.lansaren.android.capture.tool

import com.lansaren.android.model.DynamicScanModel
import com.lansaren.android.model.ScanModel
import com.tencent.matrix.trace.core.AppMethodBeat

class ScanInfo(val scanId: String, val scanName: String, val status: Int) {
    init {
        AppMethodBeat.i(38850)
        AppMethodBeat.o(38850)
    }

    companion object {
        init {
            AppMethodBeat.i(38909)
            AppMethodBeat.o(38909)
        }

        /**
         * Copies scanId into both the id and the name fields and always sets status to 1.
         */
        fun fromScanModel(scanModel: ScanModel): ScanInfo {
            AppMethodBeat.i(38838)
            val scanInfo = ScanInfo(scanModel.scanId, scanModel.scanId, 1)
            AppMethodBeat.o(38838)
            return scanInfo
        }

        /**
         * Copies scanId into both the id and the name fields, like fromScanModel, but carries the
         * model's own status through.
         */
        fun fromDynamicScanModel(dynamicScanModel: DynamicScanModel): ScanInfo {
            AppMethodBeat.i(38841)
            val scanInfo = ScanInfo(dynamicScanModel.scanId, dynamicScanModel.scanId, dynamicScanModel.status)
            AppMethodBeat.o(38841)
            return scanInfo
        }
    }

    /**
     * Checks identity first, then type, then each field in order, and returns at the first
     * mismatch.
     */
    override fun equals(other: Any?): Boolean {
        AppMethodBeat.i(38905)
        if (this === other) {
            AppMethodBeat.o(38905)
            return true
        }
        if (other !is ScanInfo) {
            AppMethodBeat.o(38905)
            return false
        }

        if (scanId != other.scanId) {
            AppMethodBeat.o(38905)
            return false
        }
        if (scanName != other.scanName) {
            AppMethodBeat.o(38905)
            return false
        }
        if (status != other.status) {
            AppMethodBeat.o(38905)
            return false
        }

        AppMethodBeat.o(38905)
        return true
    }

    /**
     * Combines the three fields with the usual factor of 31, so objects that are equal under
     * equals get equal hashes.
     */
    override fun hashCode(): Int {
        AppMethodBeat.i(38895)
        var result = scanId.hashCode()
        result = 31 * result + scanName.hashCode()
        result = 31 * result + status.hashCode()
        AppMethodBeat.o(38895)
        return result
    }

    override fun toString(): String {
        AppMethodBeat.i(38884)
        val toString = "ScanInfo(scanId=$scanId, scanName=$scanName, status=$status)"
        AppMethodBeat.o(38884)
        return toString
    }
}

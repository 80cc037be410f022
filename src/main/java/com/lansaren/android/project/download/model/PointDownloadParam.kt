/*
 * Describes one scan point to download with its identifying fields, plus mutable slots for the
 * loaded result or the failure.
 */
package com.lansaren.android.project.download.model

import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.RsException
import com.lansaren.android.model.ScanModel

/**
 * for internal use
 */
data class PointDownloadParam(
    val serverProjectId: String,
    val offlineId: String,
    val scanId: String,
    val deviceType: DeviceType,
    val floor: Int,
    val matrix: FloatArray
) {
    /**
     * These are declared in the body, so they take no part in equality, copy or the generated
     * toString.
     */
    var scanModel: ScanModel? = null
    var exception: RsException? = null

    /**
     * Equality uses only the two project ids, the scan id and the device type, and hashCode uses
     * the same four. Params that differ only in floor or matrix count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (javaClass != other?.javaClass) return false

        other as PointDownloadParam

        if (serverProjectId != other.serverProjectId) return false
        if (offlineId != other.offlineId) return false
        if (scanId != other.scanId) return false
        if (deviceType != other.deviceType) return false

        return true
    }

    override fun hashCode(): Int {
        var result = serverProjectId.hashCode()
        result = 31 * result + offlineId.hashCode()
        result = 31 * result + scanId.hashCode()
        result = 31 * result + deviceType.hashCode()
        return result
    }
}

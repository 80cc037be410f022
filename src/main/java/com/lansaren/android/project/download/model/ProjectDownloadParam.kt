/*
 * Parameters identifying one project to download: its display name, server and offline ids, device
 * type and project model.
 */
package com.lansaren.android.project.download.model

import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.ProjectModel

data class ProjectDownloadParam(
    val name: String,
    val serverProjectId: String,
    val offlineId: String,
    val deviceType: DeviceType,
    val model: ProjectModel,
) {

    /**
     * Unlike PointDownloadParam, equality here covers every constructor field, including the whole
     * ProjectModel. The result therefore depends on how ProjectModel defines equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProjectDownloadParam) return false

        if (name != other.name) return false
        if (serverProjectId != other.serverProjectId) return false
        if (offlineId != other.offlineId) return false
        if (deviceType != other.deviceType) return false
        if (model != other.model) return false

        return true
    }

    /**
     * Mixes the same five fields as equals, so equal params produce equal hashes.
     */
    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + serverProjectId.hashCode()
        result = 31 * result + offlineId.hashCode()
        result = 31 * result + deviceType.hashCode()
        result = 31 * result + model.hashCode()
        return result
    }
}

/*
 * Metadata for one downloadable file: its location, checksum and database version, and details of
 * the scanning device and its camera sensor.
 */
package com.lansaren.android.project.download.model

data class ProjectDownloadInfoModel(
    val url: String,// 文件地址
    val md5: String,//文件md5
    val dbVersion: String,//数据库版本
    val machineId: String,//扫描设备标记
    val hardwareVersion: String,//硬件版本
    val sensorHeight: Long,//相机元素高
    val sensorWidth: Long//相机原素宽
) {

    /**
     * Two instances are equal only when all seven fields match, which is the same rule the data
     * class would generate. hashCode combines the same fields, so equal objects hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProjectDownloadInfoModel) return false

        if (url != other.url) return false
        if (md5 != other.md5) return false
        if (dbVersion != other.dbVersion) return false
        if (machineId != other.machineId) return false
        if (hardwareVersion != other.hardwareVersion) return false
        if (sensorHeight != other.sensorHeight) return false
        if (sensorWidth != other.sensorWidth) return false

        return true
    }

    /**
     * Starts from the hash of url, then for each following field computes result = 31 * result +
     * that field's hash.
     */
    override fun hashCode(): Int {
        var result = url.hashCode()
        result = 31 * result + md5.hashCode()
        result = 31 * result + dbVersion.hashCode()
        result = 31 * result + machineId.hashCode()
        result = 31 * result + hardwareVersion.hashCode()
        result = 31 * result + sensorHeight.hashCode()
        result = 31 * result + sensorWidth.hashCode()
        return result
    }
}

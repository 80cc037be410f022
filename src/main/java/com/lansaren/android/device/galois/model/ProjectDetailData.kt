/*
 * Project payload with title, description, a file map and a database version. As a data class,
 * only the four constructor values take part in equals, hashCode, toString and copy. The device
 * and sensor fields set after construction are left out of all of these.
 */
package com.lansaren.android.device.galois.model

import androidx.annotation.Keep
import com.lansaren.android.device.ShootDeviceInfo

@Keep
data class ProjectDetailData(
    val title: String,
    val description: String,
    var files: Map<String, String>?,
    var dbVersion: String?
) {
    var deviceInfo: ShootDeviceInfo? = null        // 设备信息
    var sensor_height = 0        // 相机信息
    var sensor_width = 0
}

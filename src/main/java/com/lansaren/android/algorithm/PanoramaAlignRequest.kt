/*
 * Describes a panorama alignment request: the current and reference project ids, the scan, the
 * floor, the device type, and whether the panorama and depth images came from the server.
 */
package com.lansaren.android.algorithm

import com.lansaren.android.model.DeviceType

data class PanoramaAlignRequest(
    /**
     * 当前扫描的projectId
     */
    val projectId: String,
    /**
     * 对齐扫描的projectId，如果需要跨楼层对齐时必须传
     */
    val refId: String,
    /**
     * 扫描id，= pictureGroupSetId
     */
    val scanId: String,
    /**
     * 楼层
     */
    val floor: String,
    /**
     * 设备类型
     */
    val deviceType: DeviceType,
    /**
     * 是否从服务器获取到了全景图和深度图
     */
    val isPanoAndDepthFromServer: Boolean = false,
)

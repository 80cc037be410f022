package com.lansaren.android.device.poincare.listener

/**
 * 轨迹数据监听器
 */
interface TrajectoryDataListener {

    /**
     * Poincare收到轨迹信息
     * @param scanId 当前点云ID
     * @param data 轨迹数据
     * @param timestamp 轨迹时间
     */
    fun onTrajectoryData(scanId: String, data: ByteArray, timestamp: Long)
}

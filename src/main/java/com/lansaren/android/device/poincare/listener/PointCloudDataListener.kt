package com.lansaren.android.device.poincare.listener

import com.lansaren.rsdevicecontroller.FloatVector

/**
 * 点云监听
 */
interface PointCloudDataListener {

    /**
     * Poincare点云数据
     * @param scanId 当前点云ID
     * @param data 点云数据
     */
    fun onPointCloudData(scanId: String, data: ByteArray, vector: FloatVector?)

}

/*
 * Serializable record of one scan's progress: updateStatus turns a Status into the numeric status
 * field, stamps the start time once, and keeps error details.
 */
package com.lansaren.android.model

import androidx.annotation.Keep
import java.io.Serializable

/**
 * Desc
 * - 动态扫描数据
 */
@Keep
class DynamicScanModel : Serializable {
    var scanId: String = ""     // 扫描数据标识
    var scanByteSize: Long = 0
    var startTime: Long = 0
    var shootTime: Int = 0      // 拍摄用时
    var status = 0              // 0 扫描中 1 停止
    var errorCode = 0           // 失败原因
    var errorMsg = ""           // 失败原因描述
    var floorIndex = 1          // 楼层
    var captureDeviceSN: String? = null
    var isSupportProductRawData : Boolean = false


    fun updateStatus(status: Status) {
        if (status is Status.Shooting) {
            this.status = status.value
            // Only the first Shooting update sets startTime; later Shooting updates keep it
            // because it is no longer 0.
            if (startTime == 0L) {
                startTime = System.currentTimeMillis()
            }
        } else if (status is Status.Finished) {
            this.status = status.value
        } else if (status is Status.Error) {
            this.status = status.value
            errorCode = status.rsException.code
            errorMsg = status.rsException.msg
        }
    }

    sealed class Status(val value: Int) {
        object Shooting : Status(0x00)
        object Finished : Status(0x01)
        /**
         * Error uses the same code 0x01 as Finished, so status alone cannot tell them apart;
         * errorCode and errorMsg can.
         */
        data class Error(val rsException: RsException) : Status(0x01)
    }
}

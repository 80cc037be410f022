package com.lansaren.android.model

import java.io.Serializable

/**
 * Desc
 * - 近景模型
 * @param key: 近景唯一标识
 * @param isDelete: 是否被删除
 * @param isHandle: 是否被手动修改
 * @param scanId: 近景所属模型
 * @param index: 近景索引
 * @param url: 近景图片 URL
 * @param timestamp: 近景拍摄时间
 * @param position: 近景位置
 * @param rotate: 近景姿态
 * @param resize_scale: 近景等比例缩放系数
 */
data class DeviceCloseupModel(val key: String,
                              var isDelete: Boolean = false,
                              var isHandle: Boolean = false,
                              var scanId: String = "",
                              var index: Int = 0,
                              var url: String = "",
                              var timestamp: Long = 0L,
                              var position: DoubleArray? = null,
                              var rotate: DoubleArray? = null,
                              var resize_scale: Float? = null): Serializable, Cloneable {
    /**
     * super.clone() copies fields shallowly, so the clone shares the position and rotate arrays
     * with the original.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    // 以 key 判断是否为同一近景
    override fun equals(other: Any?): Boolean {
        // Every field other than key is ignored, including the arrays, so sets and maps keep only
        // one entry per key.
        return other is DeviceCloseupModel && key == other.key
    }

    /**
     * Must hash the same field that equals compares, or hash-based collections break.
     */
    override fun hashCode(): Int {
        return key.hashCode()
    }
}

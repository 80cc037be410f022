/*
 * Holds one response or push from a gimbal device for observers. The main constructor normalises
 * two fields: push responses always count as successful, and numeric data is stored as Int.
 * Setters are internal, so only library code can change the result, data, raw bytes, sub id or
 * error after creation.
 */
package com.telnevia.lib.gimbal.event

import androidx.annotation.Keep

import com.telnevia.lib.gimbal.transport.GimbalDevice

/**
 * 向订阅者发布消息时用到的封装多种数据类型的类
 * @property device 云台设备
 * @property tag 数据通道，设备左右连接时有
 * @property requestId 请求ID
 * @property respType 响应结果类型
 * @property result 是否成功
 * @property data 增强型数据，有可能是数字，也有可能不是
 */
@Keep
class ResponseEvent {
    val device: GimbalDevice
    val tag: String?
    val requestId: Int
    val respType: Int
    var result: Boolean
        internal set
    var data: Any? = null
        internal set
    var description = ""
        internal set
    var raw: ByteArray? = null
        internal set
    /**
     * Int.MIN_VALUE stays in place until setSubId is called.
     */
    var subId: Int = Int.MIN_VALUE
        internal set
    var error: Throwable? = null
        internal set

    /**
     * The public constructors pass a null tag and a false result, so only push-type events start
     * out successful.
     */
    constructor(device: GimbalDevice, requestId: Int, respType: Int) :
            this(device, null, requestId, respType, false)

    constructor(device: GimbalDevice, requestId: Int, respType: Int, data: Any) :
            this(device, null, requestId, respType, false, data)

    /**
     * 该构造方法内不方便处理result的值，因此只是赋一个默认的值在这里，还有可能因为解析错误而重新赋值
     */
    @JvmOverloads
    internal constructor(
        device: GimbalDevice,
        tag: String?,
        requestId: Int,
        respType: Int,
        result: Boolean,
        data: Any? = null
    ) {
        this.device = device
        this.tag = tag
        this.requestId = requestId
        this.respType = respType
        // For example, respType 0 with result false still yields true, while respType 2 keeps the
        // passed value.
        this.result = respType == RESP_TYPE_PUSH || result
        // 数字统一转为Int保存
        this.data = if (data is Number) data.toInt() else data
    }

    /**
     * Returns this, so calls such as setSubId(1).setRaw(bytes) can be chained.
     */
    internal fun setSubId(subId: Int) = apply {
        this.subId = subId
    }

    internal fun setRaw(raw: ByteArray?) = apply {
        this.raw = raw
    }

    companion object {
        const val RESP_TYPE_PUSH = 0
        const val RESP_TYPE_SET = 1
        const val RESP_TYPE_GET = 2
    }
}

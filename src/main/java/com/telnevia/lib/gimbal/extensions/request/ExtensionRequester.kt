/*
 * Read/write contract for one group of settings. GD is declared out yet used inside OnGetCallback,
 * hence @UnsafeVariance, and both callbacks may be null.
 */
package com.telnevia.lib.gimbal.extensions.request

/**
 * 扩展请求器：读取一组参数（GD），设置一组参数（SD）
 */
interface ExtensionRequester<out GD, in SD> {
    /**
     * @param force true时必须等待设备应答，否则有缓存时直接用缓存回复
     */
    fun get(force: Boolean, callback: OnGetCallback<@UnsafeVariance GD>?)

    fun set(newData: SD, callback: OnSetCallback?)
}

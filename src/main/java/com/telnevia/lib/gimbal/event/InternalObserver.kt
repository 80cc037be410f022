/*
 * Declares the callbacks that ObserverRegistry delivers to internal listeners for write results,
 * received bytes, connection state changes, failed connects and data channel opening, beside the
 * inherited response callback.
 */
package com.telnevia.lib.gimbal.event

import cn.wandersnail.commons.observer.Observer

import com.telnevia.lib.gimbal.transport.GimbalDevice

/**
 * 内部特有的一些Observer
 */
interface InternalObserver : Observer, GimbalEventObserver {
    fun onDataWrite(success: Boolean, tag: String, device: GimbalDevice, data: ByteArray)
    fun onDataReceive(device: GimbalDevice, data: ByteArray)
    fun onConnectionStateChange(device: GimbalDevice, connectionState: Int)
    fun onConnectFailed(device: GimbalDevice)
    fun onDataChannelOpen(device: GimbalDevice)
}

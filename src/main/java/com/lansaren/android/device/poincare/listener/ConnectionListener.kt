package com.lansaren.android.device.poincare.listener

import com.lansaren.android.model.PoincareConnectionMessage

/**
 * 设备连接消息监听器
 */
interface ConnectionListener {

    /**
     * Poincare连接消息
     */
    fun onConnectionMessage(message: PoincareConnectionMessage)
}

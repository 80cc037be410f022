package com.lansaren.android.device.poincare.listener

import com.lansaren.android.model.PoincareShootMessage

/**
 * Poincare 拍摄消息监听器
 */
interface ShootListener {

    /**
     * 拍摄消息
     */
    fun onShootMessage(message: PoincareShootMessage)
}

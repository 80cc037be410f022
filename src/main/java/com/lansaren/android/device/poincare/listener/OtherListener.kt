/*
 * A single callback through which PoincareOtherMessage notifications are handed to the
 * implementer.
 */
package com.lansaren.android.device.poincare.listener

import com.lansaren.android.model.PoincareOtherMessage

/**
 * poincare通知监听器
 */
interface OtherListener {

    fun onOtherMessage(message: PoincareOtherMessage)
}

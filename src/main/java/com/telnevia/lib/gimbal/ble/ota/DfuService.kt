/*
 * Supplies DfuBaseService with NotificationActivity as the screen its progress notification opens;
 * all update work is inherited from the library service.
 */
package com.telnevia.lib.gimbal.ble.ota

import android.app.Activity
import no.nordicsemi.android.dfu.DfuBaseService

/**
 * Nordic DFU升级服务，DfuUpdaterImpl通过DfuServiceInitiator启动它；通知点击打开NotificationActivity。
 */
class DfuService : DfuBaseService() {
    override fun getNotificationTarget(): Class<out Activity> {
        return NotificationActivity::class.java
    }
}

/*
 * Adds four Nordic DFU switches to Updater: force DFU, keep bond, and packet receipt
 * notifications, both on/off and their count.
 */
package com.telnevia.lib.gimbal.ble.ota

import com.telnevia.lib.gimbal.ota.Updater

/**
 * DFU升级（Nordic DFU）。未设置的选项使用DFU库的默认值。
 */
interface DfuUpdater : Updater {
    fun setForceDfu(forceDfu: Boolean)

    fun setKeepBond(keepBond: Boolean)

    fun setPacketsReceiptNotificationsEnabled(enable: Boolean)

    fun setPacketsReceiptNotificationsValue(value: Int)
}

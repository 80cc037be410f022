/*
 * Responds to Bluetooth adapter state broadcasts and ignores every state except STATE_OFF. On
 * STATE_OFF it disconnects the in-use device when isPanType accepts its type, then stops the
 * RsBleManager scan.
 */
package com.lansaren.module_device_manage

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.lansaren.android.ble.RsBleManager
import com.lansaren.android.log.RsLog

/**
 * desc   : 蓝牙断开监听
 *
 */
internal class DeviceVModelBlueListener : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // Read as Int? with default 0. A null intent gives null and a missing extra gives 0, and
        // neither matches a branch, so both are only logged.
        val action = intent?.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)
        RsLog.logDevice("blueChange blueState = $action")
        when (action) {
            BluetoothAdapter.STATE_TURNING_ON -> {}
            BluetoothAdapter.STATE_ON -> {}
            BluetoothAdapter.STATE_TURNING_OFF -> {}
            BluetoothAdapter.STATE_OFF -> {
                RsLog.logTrace("蓝牙断开")
                // Any exception from the lookup, the disconnect or stopScan is caught and logged.
                // If disconnect throws, stopScan is not reached.
                try {
                    //蓝牙断开，看下当前的设备是否用的是蓝牙设备，如果是的话也断开
                    val inUsedDeviceValue = DeviceVModel.instance.inUsedDevice.value
                    if (null != inUsedDeviceValue && DeviceVModel.instance.isPanType(inUsedDeviceValue.deviceType)) {
                        RsLog.logTrace("有蓝牙设备正在连接，断开")
                        DeviceVModel.instance.disconnect(inUsedDeviceValue)
                    }
                    RsBleManager.stopScan()
                } catch (e: Exception) {
                    RsLog.logDevice("registerBlueListener stopScan e = ${e.message}")
                }
            }
        }
    }
}

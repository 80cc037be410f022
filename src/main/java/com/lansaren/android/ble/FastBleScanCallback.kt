/*
 * Relays scan events to the assigned FastBle's RsBleCallback. Each device found becomes a
 * BleDeviceModel, and a scan start is reported whatever its success flag.
 */
package com.lansaren.android.ble

import com.lansaren.android.ble.fast.callback.BleScanCallback
import com.lansaren.android.ble.fast.data.BleDevice
import com.lansaren.android.log.RsLog

/**
 * 扫描搜索回调
 */
open class FastBleScanCallback : BleScanCallback() {
    lateinit var ble: FastBle
    override fun onScanning(bleDevice: BleDevice?) {
        // Null results are dropped.
        if (bleDevice == null) return
        RsLog.logE("${ble.tag} onScanning ======== ${bleDevice.name}")
        ble.callback.onDeviceFound(BleDeviceModel(bleDevice.name, bleDevice.mac))
    }

    override fun onScanFinished(scanResultList: MutableList<BleDevice>?) {
    }

    override fun onScanStarted(success: Boolean) {
        ble.callback.onStartScan()
    }
}

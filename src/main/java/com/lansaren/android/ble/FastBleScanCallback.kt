package com.lansaren.android.ble

import com.lansaren.android.ble.fast.callback.BleScanCallback
import com.lansaren.android.ble.fast.data.BleDevice
import com.lansaren.android.log.RsLog

/**
 * 扫描搜索回调
 */
open class FastBleScanCallback : BleScanCallback() {
    lateinit var ble: FastBle
    /**
     * Null results are skipped; each found device is reported as soon as it is seen.
     */
    override fun a(bleDevice: BleDevice?) {
        if (bleDevice == null) return
        RsLog.logE("${ble.tag} onScanning ======== ${bleDevice.d()}")
        ble.callback.onDeviceFound(BleDeviceModel(bleDevice.d(), bleDevice.c()))
    }

    override fun c(scanResultList: MutableList<BleDevice>?) {
    }

    /**
     * onStartScan fires whether or not the scan started successfully.
     */
    override fun onScanStarted(success: Boolean) {
        ble.callback.onStartScan()
    }
}

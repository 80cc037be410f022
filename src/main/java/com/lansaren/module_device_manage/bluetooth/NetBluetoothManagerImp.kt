/*
 * Gates Wi-Fi connection requests through a device network service. connectWifi logs the target,
 * asks deviceNetService to check the scan result, and hands the request to the inherited
 * connection logic inside postWrapped only when the check allows it. All of this runs inside
 * runLoggedSafely.
 */
package com.lansaren.module_device_manage.bluetooth

import com.lansaren.android.base.RsBase
import com.lansaren.android.postWrapped
import com.lansaren.android.runLoggedSafely
import com.lansaren.module_device_manage.DeviceNetIService
import com.lansaren.module_device_manage.wifi.interfaces.WifiConnectListener
import com.lansaren.module_device_manage.wifi.models.ScanResultModel

class NetBluetoothManagerImp protected constructor() : BluetoothManagerImp(RsBase.getApplication()) {

    /**
     * Must be assigned before connectWifi is called, or reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var deviceNetService: DeviceNetIService

    override fun connectWifi(
        device: ScanResultModel,
        wifiLogListener: WifiConnectListener
    ) {
        runLoggedSafely {
            logMessage("connectDevice: device->${device.RSSI}: ${device.displayName}")
            val checkScanResult = deviceNetService.checkScanResult(device)
            // The !! throws if checkScanResult returns null, so no connection is attempted in that
            // case.
            logMessage("connectDevice: model->${checkScanResult!!.allow}")
            // When allow is false, the request is dropped without calling wifiLogListener.
            if (checkScanResult.allow) {
                postWrapped {
                    super.connectWifi(device, wifiLogListener)
                }
            }
        }
    }

}

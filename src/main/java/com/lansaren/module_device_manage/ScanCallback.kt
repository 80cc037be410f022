/*
 * Turns scan events for one device type into ScanResult values posted to that type's LiveData in
 * DeviceVModel. A scan start posts a STOPPED state with no list. A list change posts SUCCESS with
 * the entries whose display name fits the type, each converted to device info. An error posts
 * FAILED and carries the exception. An instance only ever posts to the LiveData of the type it was
 * built with.
 */
package com.lansaren.module_device_manage

import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.RsException
import com.lansaren.module_device_manage.wifi.interfaces.WifiListChangeListener
import com.lansaren.module_device_manage.wifi.models.ScanResult
import com.lansaren.module_device_manage.wifi.models.ScanResultModel

class ScanCallback(
    private val deviceType: DeviceType
) : WifiListChangeListener {
    override fun onScanStarted() {
        super.onScanStarted()
        // Posts a null list when a scan starts, so observers holding the previous scan's set see
        // it cleared.
        DeviceVModel.getScanResultLiveData(deviceType).postValue(
            ScanResult(
                state = com.lansaren.module_device_manage.wifi.models.State.STOPPED,
                deviceType = deviceType,
                deviceInfoList = null
            )
        )
    }

    override fun onWifiListChanged(mutableSet: MutableSet<ScanResultModel>?) {
        // A null set from the scanner counts as a successful scan with an empty set, not as a
        // failure.
        if (mutableSet == null) {
            DeviceVModel.getScanResultLiveData(deviceType).postValue(
                ScanResult(
                    state = com.lansaren.module_device_manage.wifi.models.State.SUCCESS,
                    deviceType = deviceType,
                    deviceInfoList = emptySet()
                )
            )
        } else {
            DeviceVModel.getScanResultLiveData(deviceType).postValue(
                ScanResult(
                    state = com.lansaren.module_device_manage.wifi.models.State.SUCCESS,
                    deviceType = deviceType,
                    // the name checks and the conversion are members of DeviceVModel
                    deviceInfoList = with(DeviceVModel) {
                        mutableSet.filter {
                            // Each type keeps only names that pass its own check. For example, a
                            // GALOIS scan drops a network that only isPanName accepts. Any other
                            // type rejects every entry, giving an empty set.
                            when (deviceType) {
                                DeviceType.GALOIS -> isGaloisName(it.displayName)
                                DeviceType.OSCCAMERA -> isOsccameraName(it.displayName)
                                DeviceType.POINCARE -> isPoincareName(it.displayName)
                                DeviceType.PAN -> isPanName(it.displayName)
                                else -> false
                            }
                        }.map {
                            buildDeviceInfo(it, deviceType)
                        }.toSet()
                    }
                )
            )
        }
    }

    /**
     * Errors carry the exception with a null list, so observers must check the state before
     * reading deviceInfoList.
     */
    override fun onWifiListError(e: RsException) {
        DeviceVModel.getScanResultLiveData(deviceType).postValue(
            ScanResult(
                state = com.lansaren.module_device_manage.wifi.models.State.FAILED,
                deviceType = deviceType,
                deviceInfoList = null,
                rsException = e
            )
        )
    }
}

package com.lansaren.module_device_manage

import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.RsException
import com.lansaren.module_device_manage.wifi.interfaces.WifiListChangeListener
import com.lansaren.module_device_manage.wifi.models.ScanResult
import com.lansaren.module_device_manage.wifi.models.ScanResultModel

/**
 * Publishes scan results into the LiveData of the one device type given, so each type's observers
 * see only their own devices.
 */
class ScanCallback(
    private val deviceType: DeviceType
) : WifiListChangeListener {
    override fun onScanStarted() {
        super.onScanStarted()
        DeviceVModel.getMutableScanResult(deviceType).postValue(
            ScanResult(
                state = com.lansaren.module_device_manage.wifi.models.State.STOPPED,
                deviceType = deviceType,
                allDeviceModel = null
            )
        )
    }

    /**
     * A null set is still reported as success with an empty set, so a success result never carries
     * a null device set.
     */
    override fun onWifiListChanged(mutableSet: MutableSet<ScanResultModel>?) {
        if (mutableSet == null) {
            DeviceVModel.getMutableScanResult(deviceType).postValue(
                ScanResult(
                    state = com.lansaren.module_device_manage.wifi.models.State.SUCCESS,
                    deviceType = deviceType,
                    allDeviceModel = emptySet()
                )
            )
        } else {
            DeviceVModel.getMutableScanResult(deviceType).postValue(
                ScanResult(
                    state = com.lansaren.module_device_manage.wifi.models.State.SUCCESS,
                    deviceType = deviceType,
                    // the name checks and the conversion are extensions declared inside DeviceVModel
                    allDeviceModel = with(DeviceVModel) {
                        // Keeps only entries whose display name fits the naming rule of this
                        // callback's device type; any other type yields an empty set.
                        mutableSet.filter {
                            when (deviceType) {
                                DeviceType.GALOIS -> it.displayName.isGaloisName()
                                DeviceType.OSCCAMERA -> it.displayName.isOsscameraName()
                                DeviceType.POINCARE -> it.displayName.isPoincareName()
                                DeviceType.PAN -> it.displayName.isPanName()
                                else -> false
                            }
                        }.map {
                            it.toScanResultModel(deviceType)
                        }.toSet()
                    }
                )
            )
        }
    }

    /**
     * A failure carries the exception and a null device set.
     */
    override fun onWifiListError(e: RsException) {
        DeviceVModel.getMutableScanResult(deviceType).postValue(
            ScanResult(
                state = com.lansaren.module_device_manage.wifi.models.State.FAILED,
                deviceType = deviceType,
                allDeviceModel = null,
                error = e
            )
        )
    }
}

/*
 * Handles the result of a permission request for one Poincare device, whose name is fixed at
 * construction. If the request is refused, it only logs. If it is granted, it first records in
 * DeviceVModel a successful POINCARE connection: the selected type, the per-type connect result
 * and the in-use device. This step is skipped when a connected POINCARE device is already in use.
 * It then reconnects to the matching history entry through the POINCARE device manager.
 */
package com.lansaren.module_device_manage

import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.project.UserCenter
import com.lansaren.module_device_manage.wifi.models.ConnectResult
import com.lansaren.module_device_manage.wifi.models.DeviceInfo
import com.lansaren.module_device_manage.wifi.models.ScanResultModel

class PoincareConnectRemoteAction(private val deviceName: String) : (Boolean) -> Unit {
    override fun invoke(granted: Boolean) {
        RsLog.logConnection("庞加莱权限 $granted")
        if (granted) {
            DeviceVModel.apply {
                val type: DeviceType = DeviceType.POINCARE
                // The state is rewritten when no device is in use (a null type differs from
                // POINCARE), when another type is in use, or when isConnected() returns false. For
                // example, an in-use POINCARE device whose isConnected() returns true skips both
                // posts.
                if (inUsedDevice.value?.deviceType != type ||
                    inUsedDevice.value?.isConnected() == false
                ) {
                    setSelectDeviceType(type)
                    getConnectResultLiveData(type).postValue(
                        ConnectResult(
                            state = com.lansaren.module_device_manage.wifi.models.State.SUCCESS,
                            deviceType = type,
                            deviceInfo = DeviceInfo(
                                connected = true,
                                deviceType = type,
                                scanResultModel = ScanResultModel(
                                    displayName = deviceName,
                                    bssId = ""
                                )
                            )
                        )
                    )
                    // Both LiveData receive equal but separately built results. postValue delivers
                    // them later on the main thread, not during this call.
                    mutableInUsedDevice.postValue(
                        ConnectResult(
                            state = com.lansaren.module_device_manage.wifi.models.State.SUCCESS,
                            deviceType = type,
                            deviceInfo = DeviceInfo(
                                connected = true,
                                deviceType = type,
                                scanResultModel = ScanResultModel(
                                    displayName = deviceName,
                                    bssId = ""
                                )
                            )
                        )
                    )
                }

                // History is matched by display name only, and the first hit is used. With no
                // match nothing reconnects, even though a success state may already have been
                // posted above.
                getDeviceHistory(type).deviceInfoList.firstOrNull {
                    it.scanResultModel.displayName == deviceName
                }?.run {
                    // Reconnects with the stored scan result and the current user id, falling back
                    // to an empty id when getUid returns null.
                    getDeviceManager(DeviceType.POINCARE)
                        .connectWithHistory(
                            this.scanResultModel,
                            UserCenter.getUid() ?: "",
                            null
                        )
                }
            }
        }
    }
}

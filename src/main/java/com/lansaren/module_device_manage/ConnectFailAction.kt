/*
 * Publishes a FAILED connect result after a connection attempt errors, wrapping the code and
 * message in an RsException. It may record the failure as the not-bound device and clears the
 * shared connecting slot when the failed scan result matches it. Last, it updates the per-type
 * LiveData.
 */
package com.lansaren.module_device_manage

import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.RsException
import com.lansaren.module_device_manage.wifi.models.ConnectResult
import com.lansaren.module_device_manage.wifi.models.DeviceInfo
import com.lansaren.module_device_manage.wifi.models.ScanResultModel
import com.lansaren.module_device_manage.wifi.models.State

class ConnectFailAction(
    private val deviceType: DeviceType,
    private val scanResultModel: ScanResultModel,
    private val errorCode: Int,
    private val errorMsg: String?
) : () -> Unit {
    override fun invoke() {
        val liveData = DeviceVModel.getConnectResultLiveData(deviceType)
        // If errorMsg is null, the exception text reads "connect failed null".
        val result = ConnectResult(
            State.FAILED,
            deviceType,
            DeviceInfo(false, deviceType, scanResultModel),
            RsException(
                errorCode,
                "connect failed $errorMsg"
            )
        )
        val model = scanResultModel
        // The failure becomes the not-bound device when no connecting display name is recorded or
        // when the names match; GALOIS results never do.
        if (DeviceVModel.mutableConnectingDevice.value?.deviceInfo?.scanResultModel?.displayName == null ||
            model.displayName == DeviceVModel.mutableConnectingDevice.value?.deviceInfo?.scanResultModel?.displayName
        ) {
            if (result.deviceType !== DeviceType.GALOIS) {
                DeviceVModel.mutableNotBindDevice.setValue(result)
            }
        }

        // Matching tries BSSID first, then display name. On a match the result is set and then
        // null, so active observers see FAILED before the slot empties. For example, a different
        // BSSID with the same name still clears it.
        if (model.bssId == DeviceVModel.mutableConnectingDevice.value?.deviceInfo?.scanResultModel?.bssId) {
            DeviceVModel.mutableConnectingDevice.setValue(result)
            DeviceVModel.mutableConnectingDevice.setValue(null)
        } else if (model.displayName == DeviceVModel.mutableConnectingDevice.value?.deviceInfo?.scanResultModel?.displayName) {
            DeviceVModel.mutableConnectingDevice.setValue(result)
            DeviceVModel.mutableConnectingDevice.setValue(null)
        }
        // The per-type LiveData is set last, after the shared connecting state is settled, and it
        // is set whether or not anything above matched.
        liveData.setValue(result)
    }
}

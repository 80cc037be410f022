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
        // _notBindDevice gets the failure when no connecting name is known or the names match;
        // GALOIS never updates it.
        if (DeviceVModel._connectingDevice.f()?.deviceInfo?.scanResultModel?.displayName == null ||
            model.displayName == DeviceVModel._connectingDevice.f()?.deviceInfo?.scanResultModel?.displayName
        ) {
            if (result.deviceType !== DeviceType.GALOIS) {
                DeviceVModel._notBindDevice.q(result)
            }
        }

        // Matches by bssId first, then by name; with no connecting device, a null bssId also
        // matches.
        if (model.bssId == DeviceVModel._connectingDevice.f()?.deviceInfo?.scanResultModel?.bssId) {
            // FAILED comes before null, so observers see the failure before the slot clears.
            DeviceVModel._connectingDevice.q(result)
            DeviceVModel._connectingDevice.q(null)
        } else if (model.displayName == DeviceVModel._connectingDevice.f()?.deviceInfo?.scanResultModel?.displayName) {
            DeviceVModel._connectingDevice.q(result)
            DeviceVModel._connectingDevice.q(null)
        }
        // The per-type result is always published, whether or not a match was found.
        liveData.q(result)
    }
}
